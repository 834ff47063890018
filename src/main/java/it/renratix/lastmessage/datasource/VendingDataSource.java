/*
 * Keeps one purchase record per sku in the vending table, always through the single DatabaseHelper
 * held in _dbHelper. insertOrUpdateSKU asks exists first, then either rewrites bought and
 * last_check or adds a new row, while hasBought reads the flag back. Callers that own the
 * connection close it through getDbHelper.
 */
package it.renratix.lastmessage.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.renratix.lastmessage.database.DatabaseHelper;

/**
 * Data access for the "vending" table: one row per sku with its bought flag (1/0) and the time
 * of the last check. No method of this class closes the helper.
 */
public class VendingDataSource {
	// Database fields
	private DatabaseHelper _dbHelper;
	/**
	 * Order matters: hasBought reads bought as column index 1.
	 */
	private String[] allColumns = { "sku", "bought", "last_check" };

	public VendingDataSource(Context context) {
		Log.d("LastMessageService", "VendingDataSource open");
		_dbHelper = new DatabaseHelper(context);
	}
	
	public VendingDataSource(Context context, SQLiteDatabase conn) {
		Log.d("LastMessageService", "VendingDataSource open");
		_dbHelper = new DatabaseHelper(context, conn);
	}
	
	public VendingDataSource(DatabaseHelper dbHelper) {
		Log.d("LastMessageService", "VendingDataSource open");
		_dbHelper = dbHelper;
	}
	
	public boolean exists(String sku) {
		Cursor cur = _dbHelper.query("vending", allColumns, "sku = ?", new String[] { sku }, null, null, null);
		boolean result = cur.getCount() > 0;
		cur.close();
		return result;
	}
	
	public long insertSKU(String sku, boolean bought, long lastCheck) {
		ContentValues values = new ContentValues();
		values.put("sku", sku);
		values.put("bought", bought ? 1 : 0);
		values.put("last_check", lastCheck);
		
		return _dbHelper.insert("vending", null, values);
	}
	
	public int updateSKU(String sku, boolean bought, long lastCheck) {
		ContentValues values = new ContentValues();
		values.put("bought", bought ? 1 : 0);
		values.put("last_check", lastCheck);
		
		return _dbHelper.update("vending", values, "sku = ?", new String[] { sku });
	}
	
	/**
	 * The existence check and the write are two separate statements; an existing sku keeps its row
	 * and only bought and last_check change.
	 */
	public void insertOrUpdateSKU(String sku, boolean bought, long lastCheck) {
		if (exists(sku))
			updateSKU(sku, bought, lastCheck);
		else
			insertSKU(sku, bought, lastCheck);
	}
	
	/**
	 * False when there is no row for the sku.
	 */
	public boolean hasBought(String sku) {
		boolean result = false;
		Cursor cur = _dbHelper.query("vending", allColumns, "sku = ?", new String[] { sku }, null, null, null);
		// An empty cursor leaves result false; a stored bought of 1 gives true, any other value
		// false.
		if (cur.moveToFirst())
			result = (cur.getInt(1) == 1);
		cur.close();
		return result;
	}
	
	/**
	 * Only returns the helper despite the log text; the caller closes it when done.
	 */
	public DatabaseHelper getDbHelper() {
		Log.d("LastMessageService", "VendingDataSource close");
		return this._dbHelper;
	}
}
