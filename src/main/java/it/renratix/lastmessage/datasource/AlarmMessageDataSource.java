/*
 * Stores the message settings of alarms in the "message" table: the text for SMS, email, Facebook
 * and Twitter plus, per channel, a geolocation flag and a Wi-Fi flag. Writes turn an AlarmMessage
 * into column values, with the monitoring flags stored as 1 or 0. Reads turn rows back through
 * cursorToMessage, where only the value 1 counts as true. Every lookup, update and delete selects
 * rows by alarm_id, not by _id. createDefaulMessage fills a new record from the app's string
 * resources, which is why the class keeps a Context.
 */
package it.renratix.lastmessage.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.model.AlarmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmMessageDataSource {
	// Database fields
	private DatabaseHelper _dbHelper;
	/**
	 * cursorToMessage reads these by index 0 to 16, so this order must match it: ids, then texts
	 * and channel choices, then a geoloc and wifi pair per channel.
	 */
	private String[] allColumns = { "_id", "alarm_id", 
			"sms_text", "email_subject", "email_text",
			"facebook_text", "facebook_wall", "twitter_text", "twitter_tweet",
			
			"sms_geoloc", "sms_wifi", 
			"email_geoloc", "email_wifi",
			"facebook_geoloc", "facebook_wifi",
			"twitter_geoloc", "twitter_wifi" };
	/**
	 * Needed only for string resources in createDefaulMessage; the DatabaseHelper constructor
	 * takes it from the helper.
	 */
	private Context _ctx;

	public AlarmMessageDataSource(Context context) {
		Log.d("LastMessageService", "AlarmMessageDataSource open");
		_dbHelper = new DatabaseHelper(context);
		_ctx = context;
	}
	
	public AlarmMessageDataSource(Context context, SQLiteDatabase conn) {
		Log.d("LastMessageService", "AlarmMessageDataSource open");
		_dbHelper = new DatabaseHelper(context, conn);
		_ctx = context;
	}
	
	public AlarmMessageDataSource(DatabaseHelper dbHelper) {
		Log.d("LastMessageService", "AlarmMessageDataSource open");
		_dbHelper = dbHelper;
		_ctx = dbHelper.getContext();
	}

	public long createMessage(AlarmMessage message) {
		ContentValues values = new ContentValues();
		values.put("alarm_id", message.getAlarmId());
		values.put("sms_text", message.getSmsText());
		values.put("email_subject", message.getEmailSubject());
		values.put("email_text", message.getEmailText());
		
		values.put("facebook_text", message.getFacebookText());
		values.put("facebook_wall", message.isFacebookWall());
		
		values.put("twitter_text", message.getTwitterText());
		values.put("twitter_tweet", message.isTweet());
		
		//Monitoring
		values.put("sms_geoloc", message.isSmsGeoloc() ? 1:0 );
		values.put("sms_wifi", message.isSmsWifi() ?  1:0 );
		
		values.put("email_geoloc", message.isEmailGeoloc() ?  1:0 );
		values.put("email_wifi", message.isEmailWifi() ?  1:0 );
		
		values.put("facebook_geoloc", message.isFacebookGeoloc() ?  1:0 );
		values.put("facebook_wifi", message.isFacebookWifi() ?  1:0 );
		
		values.put("twitter_geoloc", message.isTwitterGeoloc() ?  1:0 );
		values.put("twitter_wifi", message.isTwitterWifi() ?  1:0 );

		return _dbHelper.insert("message", null, values);
	}
	
	/**
	 * Every channel gets the same default text and the email subject is the app name; wall
	 * posting, tweeting and all monitoring flags start off.
	 */
	public long createDefaulMessage(long alarmID) {
		AlarmMessage newMessage = new AlarmMessage();
		newMessage.setAlarmId(alarmID);
		newMessage.setSmsText(_ctx.getString(R.string.main_default_message));
		newMessage.setEmailSubject(_ctx.getString(R.string.app_name));
		newMessage.setEmailText(_ctx.getString(R.string.main_default_message));
		newMessage.setFacebookText(_ctx.getString(R.string.main_default_message));
		newMessage.setFacebookWall(false);
		newMessage.setTwitterText(_ctx.getString(R.string.main_default_message));
		newMessage.setTweet(false);
		
		newMessage.setSmsGeoloc(false);
		newMessage.setSmsWifi(false);
		newMessage.setEmailGeoloc(false);
		newMessage.setEmailWifi(false);
		newMessage.setFacebookGeoloc(false);
		newMessage.setFacebookWifi(false);
		newMessage.setTwitterGeoloc(false);
		newMessage.setTwitterWifi(false);
		
		return createMessage(newMessage);
	}
	
	/**
	 * Only "sms", "email" and "twitter" are matched; for any other type nothing is put into
	 * values. Only the two flag columns of the matched channel change, on every message row with
	 * this alarm_id.
	 */
	public int updateGeolocAndWifiByAlarmID(int alarmID, String type, boolean geoloc, boolean wifi) {
		ContentValues values = new ContentValues();
		if (type.equals("sms")) {
			values.put("sms_geoloc", geoloc ? 1:0);
			values.put("sms_wifi", wifi? 1:0);
		}else if (type.equals("email")) {
			values.put("email_geoloc", geoloc ? 1:0);
			values.put("email_wifi", wifi? 1:0);
		}else if (type.equals("twitter")) {
			values.put("twitter_geoloc", geoloc ? 1:0);
			values.put("twitter_wifi", wifi? 1:0);
		}
		
		return _dbHelper.update("message", values, "alarm_id=" + alarmID, null);
	}
	
	/**
	 * Writes the texts and the wall and tweet choices but no geoloc or wifi column, so those keep
	 * their stored values; flags change only through updateGeolocAndWifiByAlarmID. Rows are chosen
	 * by the message's alarm id, not its own id.
	 */
	public int updateMessageByAlarmID(AlarmMessage message) {
		ContentValues values = new ContentValues();
		values.put("sms_text", message.getSmsText());
		values.put("email_subject", message.getEmailSubject());
		values.put("email_text", message.getEmailText());
		
		values.put("facebook_text", message.getFacebookText());
		values.put("facebook_wall", message.isFacebookWall());
		
		values.put("twitter_text", message.getTwitterText());
		values.put("twitter_tweet", message.isTweet());

		return _dbHelper.update("message", values, "alarm_id=" + message.getAlarmId(), null);
	}
	
	public void deleteMessageByAlarmID(int alarmID) {
		_dbHelper.delete("message", "alarm_id = " + alarmID, null);
	}
	
	/**
	 * Returns null when the alarm has no message; with several rows only the first is read.
	 * Passing true makes cursorToMessage close the cursor in the found branch.
	 */
	public AlarmMessage getMessageByAlarmID(int alarmID) {
		AlarmMessage result = null;

		Cursor cur = _dbHelper.query("message", allColumns, "alarm_id = " + alarmID, null, null, null, null);

		if (cur.getCount() > 0){
			cur.moveToFirst();
			result = cursorToMessage(cur, true);
		} else {
			cur.close();
		}

		return result;
	}
	
	/**
	 * Only the row count matters; no column is read.
	 */
	public boolean exists(int alarmID) {
		boolean result = false;
		
		Cursor cur = _dbHelper.query("message", allColumns, "alarm_id = " + alarmID, null, null, null, null);
		
		if (cur.getCount() > 0){
			result = true;
			cur.close();
		} else
			cur.close();

		return result;
	}
	
	public List<AlarmMessage> getAllMessages() {
		List<AlarmMessage> messages = new ArrayList<AlarmMessage>();

		Cursor cursor = _dbHelper.query("message", allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlarmMessage message = cursorToMessage(cursor, false);
			messages.add(message);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return messages;
	}
	
	/**
	 * Keyed by column 1, alarm_id, so callers can look up an alarm's message directly; if two rows
	 * share an alarm_id, the one read later replaces the earlier.
	 */
	public Map<Long, AlarmMessage> getAllMessagesIndexed() {
		Map<Long, AlarmMessage> messages = new HashMap<Long, AlarmMessage>();

		Cursor cursor = _dbHelper.query("message", allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlarmMessage message = cursorToMessage(cursor, false);
			messages.put(cursor.getLong(1),message);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return messages;
	}
	
	/**
	 * The caller must have the cursor on a row; fullClose closes it afterwards for single-row
	 * reads.
	 */
	private AlarmMessage cursorToMessage(Cursor cursor, boolean fullClose) {
		AlarmMessage message = new AlarmMessage();
		message.setId(cursor.getInt(0));
		message.setAlarmId(cursor.getInt(1));
		message.setSmsText(cursor.getString(2));
		message.setEmailSubject(cursor.getString(3));
		message.setEmailText(cursor.getString(4));
		message.setFacebookText(cursor.getString(5));
		
		// Any stored value other than 1 becomes false.
		message.setFacebookWall(cursor.getInt(6) ==1? true:false);
		message.setTwitterText(cursor.getString(7));
		message.setTweet(cursor.getInt(8) ==1? true:false);
		
		//Monitoring
		message.setSmsGeoloc(cursor.getInt(9) ==1? true:false);
		message.setSmsWifi(cursor.getInt(10) ==1? true:false);
		
		message.setEmailGeoloc(cursor.getInt(11) ==1? true:false);
		message.setEmailWifi(cursor.getInt(12) ==1? true:false);
		
		message.setFacebookGeoloc(cursor.getInt(13) ==1? true:false);
		message.setFacebookWifi(cursor.getInt(14) ==1? true:false);
		
		message.setTwitterGeoloc(cursor.getInt(15) ==1? true:false);
		message.setTwitterWifi(cursor.getInt(16) ==1? true:false);
		
		if (fullClose)
			cursor.close();
		
		return message;
	}
	
	/**
	 * Returns this source's helper so another data source can be built on it through its
	 * DatabaseHelper constructor.
	 */
	public DatabaseHelper getDbHelper() {
		Log.d("LastMessageService", "AlarmMessageDataSource close");
		return this._dbHelper;
	}

}
