package it.renratix.lastmessage.model;

/**
 * One row of the "preference" table: an alarm profile. The id is an int because callers pass it
 * to int parameters and int extras; -1 marks the "add profile" placeholder row.
 */
public class AlarmPreference {
	
	int id;
	String name;
	int active;
	int batteryLevel;
	int alwaysOn;
	String startTime;
	String stopTime;
	String days;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getActive() {
		return active;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public int getBatteryLevel() {
		return batteryLevel;
	}
	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	public int getAlwaysOn() {
		return alwaysOn;
	}
	public void setAlwaysOn(int alwaysOn) {
		this.alwaysOn = alwaysOn;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStopTime() {
		return stopTime;
	}
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
}
