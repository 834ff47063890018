package it.renratix.lastmessage.model;

/**
 * One row of the "contact" table: a recipient of an alarm. The name is "" for a contact typed in
 * by hand, the value is the number, address or twitter id.
 */
public class AlarmContact {
	
	long id;
	long alarmId;
	String type;
	String displayName;
	String value;
	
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * The display name, or the value when the name is empty (contact typed in by hand).
	 */
	public String getNomralizedDisplayName() {
		if (displayName == null || displayName.trim().equals(""))
			return value;
		return displayName;
	}
}
