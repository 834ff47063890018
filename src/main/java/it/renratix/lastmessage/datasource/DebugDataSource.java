/*
 * Records debug entries in the "debug" table, each with a millisecond timestamp, a level and a
 * text, and reads them back newest first as Log objects. Both writeLog variants delete old entries
 * before inserting, and only while debug_enable is true. The static variant creates and closes its
 * own helper. The instance methods use the helper given to or made by the constructor.
 */
package it.renratix.lastmessage.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.model.Log;

import java.util.ArrayList;
import java.util.List;

public class DebugDataSource {
	// Database fields
	private DatabaseHelper _dbHelper;
	/**
	 * The level is kept in the column "leve"; cursorToLog reads these four by position.
	 */
	private String[] allColumns = { "_id", "ts", "leve", "name" };
	
	/**
	 * Checked by both writeLog methods; while false they write nothing and the instance variant
	 * returns 0.
	 */
	private static boolean debug_enable = false;

	public DebugDataSource(Context context) {
		_dbHelper = new DatabaseHelper(context);
	}
	
	public DebugDataSource(Context context, SQLiteDatabase conn) {
		_dbHelper = new DatabaseHelper(context, conn);
	}
	
	public DebugDataSource(DatabaseHelper dbHelper) {
		_dbHelper = dbHelper;
	}
	
	/**
	 * Static variant: opens and closes its own database helper.
	 */
	public static void writeLog(Context context, String level, String name) {
		if (debug_enable) {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			//cancella tutti quelli che hanno più di 8 ore
			long eight_hours_ago = System.currentTimeMillis() - (8 * 3600 * 1000);
			dbHelper.delete("debug", "ts < ?", new String[] { String.valueOf(eight_hours_ago) });
					
			ContentValues values = new ContentValues();
			values.put("ts", System.currentTimeMillis());
			values.put("leve", level);
			values.put("name", name);
	
			dbHelper.insert("debug", null, values);
			dbHelper.close();
		}
	}
	
	public long writeLog(String level, String name) {
		if (debug_enable) {
			deleteOldLogs();
			
			ContentValues values = new ContentValues();
			values.put("ts", System.currentTimeMillis());
			values.put("leve", level);
			values.put("name", name);
	
			return _dbHelper.insert("debug", null, values);
		}
		// 0 tells the caller that nothing was written.
		return 0;
	}
	
	public void deleteLogs() {
		_dbHelper.delete("debug", null, null);
	}
	
	/**
	 * Delete the logs with more than a day
	 */
	public void deleteOldLogs() {
		// 24 * 3600 * 1000 = 86,400,000 ms, still within int range, so this is exactly one day
		// back from now.
		long yesterday = System.currentTimeMillis() - (24 * 3600 * 1000);
		_dbHelper.delete("debug", "ts < ?", new String[] { String.valueOf(yesterday) });
	}
	
	
	public List<Log> getAllLog() {
		List<Log> logs = new ArrayList<Log>();
		
		// Ordered by timestamp, newest first.
		Cursor cursor = _dbHelper.query("debug", allColumns, null, null, null, null, "ts DESC");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Log theLog = cursorToLog(cursor, false);
			logs.add(theLog);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return logs;
	}
	
	private Log cursorToLog(Cursor cursor, boolean fullClose) {
		Log theLog = new Log();
		theLog.setId(cursor.getLong(0));
		theLog.setTs(cursor.getLong(1));
		theLog.setLevel(cursor.getString(2));
		theLog.setText(cursor.getString(3));
		
		if (fullClose)
			cursor.close();
		
		return theLog;
	}
	
	public DatabaseHelper getDbHelper() {
		android.util.Log.d("LastMessageService", "DebugDataSource close");
		return this._dbHelper;
	}
}
