package it.renratix.lastmessage.model;

/**
 * One row of the "notification_log" table: one message sent (or not) for an alarm. The time is
 * taken when the log is made.
 */
public class NotificationLog {
	
	int alarmID;
	long timestamp;
	boolean result;
	String type;
	String name;
	
	public NotificationLog() {
	}
	
	public NotificationLog(int alarmId, boolean result, String type, String name) {
		this.alarmID = alarmId;
		this.timestamp = System.currentTimeMillis();
		this.result = result;
		this.type = type;
		this.name = name;
	}
	
	public int getAlarmID() {
		return alarmID;
	}
	public void setAlarmID(int alarmID) {
		this.alarmID = alarmID;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
