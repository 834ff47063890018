package it.renratix.lastmessage.model;

/**
 * Row of AlarmDaySetupAdapter: a weekday with its Calendar day number (1 = Sunday ... 7 = Saturday).
 */
public class AlarmDaySetupItem {
	
	String name;
	int dayNumber;
	boolean selected;
	
	public AlarmDaySetupItem(String name, int dayNumber, boolean selected) {
		this.name = name;
		this.dayNumber = dayNumber;
		this.selected = selected;
	}
	
	public String getName() {
		return name;
	}
	public boolean isSelected() {
		return selected;
	}
}
