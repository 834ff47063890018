package it.renratix.lastmessage.model;

/**
 * A wifi network seen in the last scan (table "wifi"). The level is 0..10, connected is true only
 * for the network the phone is attached to.
 */
public class WifiSpot {

	String ssid;
	String capabilites;
	int level;
	boolean connected;
	long timestamp;

	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getCapabilites() {
		return capabilites;
	}
	public void setCapabilites(String capabilites) {
		this.capabilites = capabilites;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
