package it.renratix.lastmessage.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.renratix.lastmessage.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for the "stats_temperature" table. temp is stored as BatteryManager gives it, in
 * tenths of a degree; the plot reads whole degrees and one time label per value, oldest first.
 */
public class StatsTempDataSource {
	// Database fields
	private DatabaseHelper _dbHelper;
	private String[] allColumns = { "_id", "ts", "temp" };

	public StatsTempDataSource(Context context) {
		Log.d("LastMessageService", "StatsTempDataSource open");
		_dbHelper = new DatabaseHelper(context);
	}
	
	public StatsTempDataSource(Context context, SQLiteDatabase conn) {
		Log.d("LastMessageService", "StatsTempDataSource open");
		_dbHelper = new DatabaseHelper(context, conn);
	}
	
	public StatsTempDataSource(DatabaseHelper dbHelper) {
		Log.d("LastMessageService", "StatsTempDataSource open");
		_dbHelper = dbHelper;
	}
	
	/**
	 * temperature in tenths of a degree (315 = 31.5 °C), stored with the current time.
	 */
	public long insert(int temperature) {
		ContentValues values = new ContentValues();
		values.put("ts", System.currentTimeMillis());
		values.put("temp", temperature);
		
		return _dbHelper.insert("stats_temperature", null, values);
	}
	
	/**
	 * Values in whole °C (rounded, as the plot labels them), oldest first.
	 */
	public Number[] getAllTemperaturesNumbers() {
		List<Number> values = new ArrayList<Number>();
		
		Cursor cursor = _dbHelper.query("stats_temperature", allColumns, null, null, null, null, "ts, _id");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			values.add(Math.round(cursor.getInt(2) / 10f));
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return values.toArray(new Number[values.size()]);
	}
	
	/**
	 * One "dd/MM HH:mm" label per value, in the same order as getAllTemperaturesNumbers.
	 */
	public List<String> getAllTS() {
		List<String> labels = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM HH:mm");
		
		Cursor cursor = _dbHelper.query("stats_temperature", allColumns, null, null, null, null, "ts, _id");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			labels.add(format.format(new Date(cursor.getLong(1))));
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		
		return labels;
	}
	
	/**
	 * Only logs and returns the helper. The helper stays open.
	 */
	public DatabaseHelper getDbHelper() {
		Log.d("LastMessageService", "StatsTempDataSource close");
		return this._dbHelper;
	}
}
