package it.renratix.lastmessage.model;

/**
 * A label and its value, as shown by the stats and battery lists.
 */
public class KeyValuePair {
	
	String key;
	String text;
	
	public KeyValuePair(String key, String text) {
		this.key = key;
		this.text = text;
	}
	
	public String getKey() {
		return key;
	}
	public String getText() {
		return text;
	}
}
