/*
 * Manages alarm definitions in the "preference" table: name, active state, battery level, whether
 * the alarm is always on or limited to a start and stop time, and the days it applies.
 * createPreference and updatePreferenceByID write the full record, while updatePreferenceKey
 * changes one column chosen by a settings key. Readers convert rows with cursorToPreference, which
 * depends on the order of allColumns. Lists and ID lists are sorted by name; the indexed map is
 * keyed by _id.
 */
package it.renratix.lastmessage.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.model.AlarmPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmPreferenceDataSource {
	// Database fields
	private DatabaseHelper _dbHelper;
	/**
	 * Read by position in cursorToPreference: index 0 is _id and index 7 is days.
	 */
	private String[] allColumns = { "_id", "name", "active", 
			"battery_level", "always_on", "start_time", "stop_time", "days" };

	public AlarmPreferenceDataSource(Context context) {
		Log.d("LastMessageService", "AlarmPreferenceDataSource open");
		_dbHelper = new DatabaseHelper(context);
	}
	
	public AlarmPreferenceDataSource(Context context, SQLiteDatabase conn) {
		Log.d("LastMessageService", "AlarmPreferenceDataSource open");
		_dbHelper = new DatabaseHelper(context, conn);
	}
	
	public AlarmPreferenceDataSource(DatabaseHelper dbHelper) {
		Log.d("LastMessageService", "AlarmPreferenceDataSource open");
		_dbHelper = dbHelper;
	}

	/**
	 * The id is not written, so the stored row's id does not come from the preference object.
	 */
	public long createPreference(AlarmPreference preference) {
		ContentValues values = new ContentValues();
		values.put("name", preference.getName());
		values.put("active", preference.getActive());
		values.put("battery_level", preference.getBatteryLevel());
		
		values.put("always_on", preference.getAlwaysOn());
		values.put("start_time", preference.getStartTime());
		values.put("stop_time", preference.getStopTime());
		values.put("days", preference.getDays());

		return _dbHelper.insert("preference", null, values);
	}
	
	/**
	 * A new alarm starts inactive, with battery level 50, always on, a 09:00 to 18:00 window and
	 * days stored as a pipe-separated list.
	 */
	public long createDefaultPreference(String name) {
		AlarmPreference defaultPref = new AlarmPreference();
		defaultPref.setName(name);
		defaultPref.setActive(0); /*inactive*/
		defaultPref.setBatteryLevel(50);
		defaultPref.setAlwaysOn(1);
		
		//09:00
		defaultPref.setStartTime("09:00");
		//18:00
		defaultPref.setStopTime("18:00");
		
		/*Solo lun, mar, mer, gio, ven*/
		defaultPref.setDays("2|3|4|5|6");
		
		return createPreference(defaultPref);
	}
	

	/**
	 * Matches the row by preference.getId(), so the object must carry the id of an existing row,
	 * or no row is matched.
	 */
	public int updatePreferenceByID(AlarmPreference preference) {
		ContentValues values = new ContentValues();
		values.put("name", preference.getName());
		values.put("active", preference.getActive());
		values.put("battery_level", preference.getBatteryLevel());
		
		values.put("always_on", preference.getAlwaysOn());
		values.put("start_time", preference.getStartTime());
		values.put("stop_time", preference.getStopTime());
		values.put("days", preference.getDays());
		
		return _dbHelper.update("preference", values, "_id=" + preference.getId(), null);
	}
	
	/**
	 * Maps settings keys to columns, renaming three: "time_always_on" to always_on, "time_start"
	 * to start_time and "time_stop" to stop_time. Each value is stored as the given string, and an
	 * unknown key leaves values empty.
	 */
	public int updatePreferenceKey(int prefID, String key, String value) {
		
		ContentValues values = new ContentValues();

		if (key.equals("name")) 
			values.put("name", value);
		else if (key.equals("active")) 
			values.put("active", value);
		else if (key.equals("battery_level")) 
			values.put("battery_level", value);
		else if (key.equals("time_always_on")) 
			values.put("always_on", value);
		else if (key.equals("time_start")) 
			values.put("start_time", value);
		else if (key.equals("time_stop")) 
			values.put("stop_time", value);
		else if (key.equals("days")) 
			values.put("days", value);
		
		return _dbHelper.update("preference", values, "_id=" + prefID, null);
	}
	
	
	public void deletePreference(int prefID) {
        _dbHelper.delete("preference", "_id = " + prefID, null);
	}
	
	/**
	 * Returns null if no row has this id; otherwise cursorToPreference reads the first row and
	 * closes the cursor.
	 */
	public AlarmPreference getPreferenceByID(long preferenceID) {
		AlarmPreference result = null;

		Cursor cur = _dbHelper.query("preference", allColumns, "_id = " + preferenceID, null, null, null, null);

		if (cur.getCount() > 0){
			cur.moveToFirst();
			result = cursorToPreference(cur, true);
		} else {
			cur.close();
		}
		
		return result;
	}
	
	public boolean exists(long preferenceID) {
		boolean result = false;
		
		Cursor cur = _dbHelper.query("preference", allColumns, "_id = " + preferenceID, null, null, null, null);

		if (cur.getCount() > 0){
			result = true;
			cur.close();
		} else
			cur.close();
		
		return result;
	}
	
	public List<AlarmPreference> getAllPreferences() {
		List<AlarmPreference> preferences = new ArrayList<AlarmPreference>();

		// Sorted by name, the same order getAllPreferencesIDs uses, so both lists line up by
		// position if the table does not change between the calls.
		Cursor cursor = _dbHelper.query("preference", allColumns, null, null, null, null, "name");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlarmPreference preference = cursorToPreference(cursor, false);
			preferences.add(preference);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return preferences;
	}
	
	/**
	 * Keyed by _id in a HashMap, so it has no order; getAllPreferences gives the name order.
	 */
	public Map<Long, AlarmPreference> getAllPreferencesIndexed() {
		Map<Long, AlarmPreference> preferences = new HashMap<Long, AlarmPreference>();

		Cursor cursor = _dbHelper.query("preference", allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlarmPreference preference = cursorToPreference(cursor, false);
			preferences.put(cursor.getLong(0),preference);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return preferences;
	}
	
	public List<Integer> getAllPreferencesIDs() {
		List<Integer> preferenceIDs = new ArrayList<Integer>();

		// Only the _id column is selected, so index 0 is the id here.
		Cursor cursor = _dbHelper.query("preference", new String[]{"_id"}, null, null, null, null, "name");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			preferenceIDs.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return preferenceIDs;
	}
 
	private AlarmPreference cursorToPreference(Cursor cursor, boolean fullClose) {
		AlarmPreference preference = new AlarmPreference();
		preference.setId(cursor.getInt(0));
		preference.setName(cursor.getString(1));
		preference.setActive(cursor.getInt(2));
		preference.setBatteryLevel(cursor.getInt(3));
		
		preference.setAlwaysOn(cursor.getInt(4));
		preference.setStartTime(cursor.getString(5));
		preference.setStopTime(cursor.getString(6));
		preference.setDays(cursor.getString(7));
		
		if (fullClose)
			cursor.close();
		
		return preference;
	}
	
	/**
	 * COUNT(*) gives one row, so column 0 of the first row is the number of alarms, 0 for an empty
	 * table.
	 */
	public int countAlarmPreference() {
		int numPreferences = 0;
		
		Cursor cur = _dbHelper.rawQuery("SELECT COUNT(*) FROM preference", null);
        if (cur != null) {
            cur.moveToFirst();
            numPreferences = cur.getInt(0);
            cur.close();
        }
		return numPreferences;
	}
	
	public DatabaseHelper getDbHelper() {
		Log.d("LastMessageService", "AlarmPreferenceDataSource close");
		return this._dbHelper;
	}
}
