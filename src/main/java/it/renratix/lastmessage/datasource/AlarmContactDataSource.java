/*
 * Stores and reads the contacts linked to alarms in the "contact" table through a DatabaseHelper.
 * Writes go through createContact, which turns an AlarmContact into column values. Each list read
 * runs a query and converts every row with cursorToContact, which depends on the column order in
 * allColumns. Contacts belong to an alarm through alarm_id, so lookups, counts and bulk deletes
 * filter on it. getDbHelper hands out the same helper so other data sources can be built on it.
 */
package it.renratix.lastmessage.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.model.AlarmContact;

import java.util.ArrayList;
import java.util.List;

public class AlarmContactDataSource {
	// Database fields
	private DatabaseHelper _dbHelper;
	/**
	 * cursorToContact reads these by position, so index 0 is _id and index 4 is value; reordering
	 * here needs the same change there.
	 */
	private String[] allColumns = { "_id", "alarm_id", "type", "name", "value" };

	public AlarmContactDataSource(Context context) {
		Log.d("LastMessageService", "AlarmContactDataSource open");
		_dbHelper = new DatabaseHelper(context);
	}
	
	public AlarmContactDataSource(Context context, SQLiteDatabase conn) {
		Log.d("LastMessageService", "AlarmContactDataSource open");
		_dbHelper = new DatabaseHelper(context, conn);
	}
	
	/**
	 * Shares an existing helper instead of creating one, for example one returned by another data
	 * source's getDbHelper.
	 */
	public AlarmContactDataSource(DatabaseHelper dbHelper) {
		Log.d("LastMessageService", "AlarmContactDataSource open");
		_dbHelper = dbHelper;
	}
	
	public long createContact(AlarmContact contact) {
		ContentValues values = new ContentValues();
		
		// _id is not written, so any id on the AlarmContact is ignored; the helper's insert result
		// is returned as is.
		values.put("alarm_id", contact.getAlarmId());
		values.put("type", contact.getType());
		values.put("name", contact.getDisplayName());
		values.put("value", contact.getValue());
		
		return _dbHelper.insert("contact", null, values);
	}
	
	/**
	 * Builds an AlarmContact without an id and delegates, so both overloads write the same four
	 * columns.
	 */
	public long createContact(long alarmId, String type,
			String displayName, String value) {
		
		AlarmContact newContact = new AlarmContact();
		newContact.setAlarmId(alarmId);
		newContact.setType(type);
		newContact.setDisplayName(displayName);
		newContact.setValue(value);
		
		return createContact(newContact);
	}
	
	/**
	 * alarm_id is left out of the values, so this update never moves a contact to another alarm;
	 * the helper's int result is passed back.
	 */
	public int updateContactByID(long contactID, String type, String displayName, String value) {
		
		ContentValues values = new ContentValues();

		values.put("type", type);
		values.put("name", displayName);
		values.put("value", value);

		return _dbHelper.update("contact", values, "_id=" + contactID, null);
	}
	
	public void deleteContactByID(long id) {
        _dbHelper.delete("contact", "_id = " + id, null);
	}
	
	/**
	 * Removes every contact of one alarm at once, of any type.
	 */
	public void deleteContactByAlarmID(long alarmId) {
		_dbHelper.delete("contact", "alarm_id = " + alarmId, null);
	}
	
	public List <AlarmContact> getContactByAlarmIDAndType(int alarmID, String type) {
		List<AlarmContact> contacts = new ArrayList<AlarmContact>();
		
		String[] params = { String.valueOf(alarmID), type };
		
		Cursor cursor = _dbHelper.query("contact", allColumns, "alarm_id = ? AND type = ?", params, null, null, null);

		// On an empty result moveToFirst leaves the cursor past the last row, so the loop never
		// runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlarmContact contact = cursorToContact(cursor, false);
			contacts.add(contact);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return contacts;
	}
	
	public List <AlarmContact> getContactByAlarmID(int alarmID){
		List<AlarmContact> contacts = new ArrayList<AlarmContact>();
		
		String[] params = { String.valueOf(alarmID) };

		Cursor cursor = _dbHelper.query("contact", allColumns, "alarm_id = ?", params, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlarmContact contact = cursorToContact(cursor, false);
			contacts.add(contact);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return contacts;
	}
	
	/**
	 * The database does the counting; COUNT(*) yields a single row, so only column 0 of the first
	 * row is read, and no matching contacts gives 0.
	 */
	public int countContanctsByAlarmID(int alarmID) {
		int numContacts = 0;
		String[] params = { String.valueOf(alarmID) };
		
		Cursor cur = _dbHelper.rawQuery("SELECT COUNT(*) FROM contact WHERE alarm_id = ?", params);
        if (cur != null) {
            cur.moveToFirst();
            numContacts = cur.getInt(0);
            cur.close();
        }
		return numContacts;
	}
	
	/**
	 * True when at least one contact of the alarm has exactly this value, whatever its type; only
	 * the row count is checked and no column is read.
	 */
	public boolean exists(int alarmID, String value) {
		boolean result = false;
		String[] params = { String.valueOf(alarmID), value };
		
		Cursor cur = _dbHelper.query("contact", allColumns, "alarm_id = ? AND value = ?", params, null, null, null);
		
		if (cur.getCount() > 0){
			result = true;
			cur.close();
		} else
			cur.close();

		return result;
	}
	
	
	public List<AlarmContact> getAllContacts() {
		List<AlarmContact> contacts = new ArrayList<AlarmContact>();

		Cursor cursor = _dbHelper.query("contact", allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AlarmContact contact = cursorToContact(cursor, false);
			contacts.add(contact);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return contacts;
	}
	
	/**
	 * The caller must have the cursor on a row; fullClose lets a single-row caller close it here,
	 * while the list readers pass false because they keep moving the cursor.
	 */
	private AlarmContact cursorToContact(Cursor cursor, boolean fullClose) {
		AlarmContact contact = new AlarmContact();
		contact.setId(cursor.getLong(0));
		contact.setAlarmId(cursor.getLong(1));
		contact.setType(cursor.getString(2));
		contact.setDisplayName(cursor.getString(3));
		contact.setValue(cursor.getString(4));
		
		if (fullClose)
			cursor.close();
		
		return contact;
	}
	
	public DatabaseHelper getDbHelper() {
		Log.d("LastMessageService", "AlarmContactDataSource close");
		return this._dbHelper;
	}


}
