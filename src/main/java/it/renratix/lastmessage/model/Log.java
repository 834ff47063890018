package it.renratix.lastmessage.model;

import java.text.DateFormat;
import java.util.Date;

/**
 * One row of the "debug" table. The timestamp is set with setTs and read back with getTime, as
 * the date and time the debug screen shows.
 */
public class Log {
	
	long id;
	long ts;
	String level;
	String text;
	
	public void setId(long id) {
		this.id = id;
	}
	public void setTs(long ts) {
		this.ts = ts;
	}
	
	/**
	 * ts as short date plus time, in the default locale and time zone.
	 */
	public String getTime() {
		Date date = new Date(ts);
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date) + " " + DateFormat.getTimeInstance().format(date);
	}
	
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
