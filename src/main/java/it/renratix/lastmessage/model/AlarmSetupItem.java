package it.renratix.lastmessage.model;

/**
 * Row of AlarmSetupAdapter. type: 1 = checkbox (checked when realValue is "1"), 0 = plain row,
 * -2 = delete profile button.
 */
public class AlarmSetupItem {
	
	String title;
	String summary;
	int type;
	String realValue;
	
	public AlarmSetupItem(String title, String summary, int type, String realValue) {
		this.title = title;
		this.summary = summary;
		this.type = type;
		this.realValue = realValue;
	}
	
	public String getTitle() {
		return title;
	}
	public String getSummary() {
		return summary;
	}
	public int getType() {
		return type;
	}
	public String getRealValue() {
		return realValue;
	}
}
