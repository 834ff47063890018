package it.renratix.lastmessage.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.model.NotificationLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the "notification_log" table. The table has no id column, so the newest row is
 * the one with the highest timestamp, then the highest rowid. No method closes the helper.
 */
public class NotificationLogDataSource {
	// Database fields
	private DatabaseHelper _dbHelper;
	/**
	 * cursorToLog reads these columns by position 0 to 4.
	 */
	private String[] allColumns = { "alarm_id", "timestamp", "result", "type", "name" };

	public NotificationLogDataSource(Context context) {
		Log.d("LastMessageService", "NotificationLogDataSource open");
		_dbHelper = new DatabaseHelper(context);
	}
	
	public NotificationLogDataSource(Context context, SQLiteDatabase conn) {
		Log.d("LastMessageService", "NotificationLogDataSource open");
		_dbHelper = new DatabaseHelper(context, conn);
	}
	
	public NotificationLogDataSource(DatabaseHelper dbHelper) {
		Log.d("LastMessageService", "NotificationLogDataSource open");
		_dbHelper = dbHelper;
	}
	
	public void writeLogs(List<NotificationLog> logs) {
		for (NotificationLog l : logs) {
			ContentValues values = new ContentValues();
			values.put("alarm_id", l.getAlarmID());
			values.put("timestamp", l.getTimestamp());
			values.put("result", l.isResult() ? 1 : 0);
			values.put("type", l.getType());
			values.put("name", l.getName());
			
			_dbHelper.insert("notification_log", null, values);
		}
	}
	
	/**
	 * Newest first. alarmId -1 means the logs of every alarm.
	 */
	public List<NotificationLog> getAllLogs(int alarmId) {
		List<NotificationLog> logs = new ArrayList<NotificationLog>();
		
		Cursor cursor;
		if (alarmId == -1)
			cursor = _dbHelper.query("notification_log", allColumns, null, null, null, null, "timestamp DESC, rowid DESC");
		else
			cursor = _dbHelper.query("notification_log", allColumns, "alarm_id = ?", new String[] { String.valueOf(alarmId) }, null, null, "timestamp DESC, rowid DESC");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			logs.add(cursorToLog(cursor, false));
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return logs;
	}
	
	public void deleteLogs(int alarmId) {
		_dbHelper.delete("notification_log", "alarm_id = ?", new String[] { String.valueOf(alarmId) });
	}
	
	/**
	 * Keeps only the newest n rows, of all alarms together.
	 */
	public void deleteOldLogs(int n) {
		_dbHelper.delete("notification_log", "rowid NOT IN (SELECT rowid FROM notification_log ORDER BY timestamp DESC, rowid DESC LIMIT ?)",
				new String[] { String.valueOf(n) });
	}
	
	private NotificationLog cursorToLog(Cursor cursor, boolean fullClose) {
		NotificationLog l = new NotificationLog();
		l.setAlarmID(cursor.getInt(0));
		l.setTimestamp(cursor.getLong(1));
		l.setResult(cursor.getInt(2) == 1);
		l.setType(cursor.getString(3));
		l.setName(cursor.getString(4));
		
		if (fullClose)
			cursor.close();
		
		return l;
	}
	
	/**
	 * Only logs and returns the helper. The helper stays open.
	 */
	public DatabaseHelper getDbHelper() {
		Log.d("LastMessageService", "NotificationLogDataSource close");
		return this._dbHelper;
	}
}
