/*
 * Plain data holder for one alarm's outgoing message texts across SMS, email, Facebook and
 * Twitter. It also holds per-channel flags, and two helpers combine those flags across all four
 * channels. It has no validation, and text fields stay null until set.
 */
package it.renratix.lastmessage.model;

public class AlarmMessage {
	
	long id;
	long alarmId;	
	
	String smsText;
	String emailSubject;
	String emailText;
	String facebookText;
	String twitterText;

	boolean facebookWall;
	boolean tweet;
	
	/**
	 * Per-channel flags default to false as Java boolean fields. isGeoLoc reads the four geoloc
	 * flags and isWifi reads the four wifi flags.
	 */
	boolean smsGeoloc;
	boolean smsWifi;
	boolean emailGeoloc;
	boolean emailWifi;
	boolean facebookGeoloc;
	boolean facebookWifi;
	boolean twitterGeoloc;
	boolean twitterWifi;
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getAlarmId() {
		return alarmId;
	}
	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}
	public String getSmsText() {
		return smsText;
	}
	public void setSmsText(String smsText) {
		this.smsText = smsText;
	}
	public String getEmailSubject() {
		return emailSubject;
	}
	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}
	public String getEmailText() {
		return emailText;
	}
	public void setEmailText(String emailText) {
		this.emailText = emailText;
	}
	public String getFacebookText() {
		return facebookText;
	}
	public void setFacebookText(String facebookText) {
		this.facebookText = facebookText;
	}
	public boolean isFacebookWall() {
		return facebookWall;
	}
	public void setFacebookWall(boolean facebookWall) {
		this.facebookWall = facebookWall;
	}
	public String getTwitterText() {
		return twitterText;
	}
	public void setTwitterText(String twitterText) {
		this.twitterText = twitterText;
	}
	public boolean isTweet() {
		return tweet;
	}
	public void setTweet(boolean tweet) {
		this.tweet = tweet;
	}
	public boolean isSmsGeoloc() {
		return smsGeoloc;
	}
	public void setSmsGeoloc(boolean smsGeoloc) {
		this.smsGeoloc = smsGeoloc;
	}
	public boolean isSmsWifi() {
		return smsWifi;
	}
	public void setSmsWifi(boolean smsWifi) {
		this.smsWifi = smsWifi;
	}
	public boolean isEmailGeoloc() {
		return emailGeoloc;
	}
	public void setEmailGeoloc(boolean emailGeoloc) {
		this.emailGeoloc = emailGeoloc;
	}
	public boolean isEmailWifi() {
		return emailWifi;
	}
	public void setEmailWifi(boolean emailWifi) {
		this.emailWifi = emailWifi;
	}
	public boolean isFacebookGeoloc() {
		return facebookGeoloc;
	}
	public void setFacebookGeoloc(boolean facebookGeoloc) {
		this.facebookGeoloc = facebookGeoloc;
	}
	public boolean isFacebookWifi() {
		return facebookWifi;
	}
	public void setFacebookWifi(boolean facebookWifi) {
		this.facebookWifi = facebookWifi;
	}
	public boolean isTwitterGeoloc() {
		return twitterGeoloc;
	}
	public void setTwitterGeoloc(boolean twitterGeoloc) {
		this.twitterGeoloc = twitterGeoloc;
	}
	public boolean isTwitterWifi() {
		return twitterWifi;
	}
	public void setTwitterWifi(boolean twitterWifi) {
		this.twitterWifi = twitterWifi;
	}
	
	/**
	 * True when at least one of the four geoloc flags is set. For example, only twitterGeoloc set
	 * gives true, and all four clear gives false.
	 */
	public boolean isGeoLoc(){
		return (this.smsGeoloc || this.emailGeoloc || this.facebookGeoloc || this.twitterGeoloc);
	}
	
	/**
	 * Same OR rule over the four wifi flags, so a single set flag on any channel is enough.
	 */
	public boolean isWifi(){
		return (this.smsWifi || this.emailWifi || this.facebookWifi || this.twitterWifi);
	}
	
}
