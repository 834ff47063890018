/*
 * Keeps the Wi-Fi networks in the "wifi" table. createWifiSpot writes rows from WifiSpot objects,
 * setSSIDConnected flags one network as connected, and getAllWifiSpots reads them back with the
 * connected network first and the rest by signal level. empty() deletes every row, so a caller can
 * clear the table before writing a new scan. Every method goes through the DatabaseHelper, which
 * getDbHelper hands back for closing.
 */
package it.renratix.lastmessage.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.model.WifiSpot;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the "wifi" table (networks of the last scan). No method closes the helper.
 */
public class WifiDataSource {
	// Database fields
	private DatabaseHelper _dbHelper;
	/**
	 * Read by position in cursorToWifiSpot.
	 */
	private String[] allColumns = { "ssid", "capabilities", "singal_level", "connected", "timestamp" };

	public WifiDataSource(Context context) {
		Log.d("LastMessageService", "WifiDataSource open");
		_dbHelper = new DatabaseHelper(context);
	}

	public WifiDataSource(Context context, SQLiteDatabase conn) {
		Log.d("LastMessageService", "WifiDataSource open");
		_dbHelper = new DatabaseHelper(context, conn);
	}

	public WifiDataSource(DatabaseHelper dbHelper) {
		Log.d("LastMessageService", "WifiDataSource open");
		_dbHelper = dbHelper;
	}

	// Svuota la tabella
	public void empty() {
		// A null where clause deletes every row.
		_dbHelper.delete("wifi", null, null);
	}

	/**
	 * True when at least one row has exactly this ssid. createWifiSpot does not check, so the same
	 * ssid can have several rows.
	 */
	public boolean exists(String ssid) {
		Cursor cur = _dbHelper.query("wifi", allColumns, "ssid = ?", new String[] { ssid }, null, null, null);
		boolean result = cur.getCount() > 0;
		cur.close();
		return result;
	}

	public long createWifiSpot(WifiSpot spot) {
		ContentValues values = new ContentValues();

		values.put("ssid", spot.getSsid());
		values.put("capabilities", spot.getCapabilites());
		// The column is spelled singal_level here, in allColumns and in the ORDER BY; all three
		// must stay the same.
		values.put("singal_level", spot.getLevel());
		// Stored as 1/0 and read back with == 1.
		values.put("connected", spot.isConnected() ? 1 : 0);
		values.put("timestamp", spot.getTimestamp());

		return _dbHelper.insert("wifi", null, values);
	}

	/**
	 * WifiInfo.getSSID() returns the name between quotes (API 17+), ScanResult.SSID without: the
	 * quotes are removed before matching.
	 */
	public void setSSIDConnected(String ssid, boolean connected) {
		// "\"HomeNet\"" becomes HomeNet. The length check leaves a lone "\"" unchanged, since that
		// string both starts and ends with a quote.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
			ssid = ssid.substring(1, ssid.length() - 1);

		ContentValues values = new ContentValues();
		values.put("connected", connected ? 1 : 0);
		// Updates every row with that ssid. When none matches, nothing changes, and the connected
		// flags of other rows are not reset.
		_dbHelper.update("wifi", values, "ssid = ?", new String[] { ssid });
	}

	public List<WifiSpot> getAllWifiSpots() {
		List<WifiSpot> spots = new ArrayList<WifiSpot>();

		// Prima la rete connessa, poi per segnale
		Cursor cursor = _dbHelper.query("wifi", allColumns, null, null, null, null, "connected DESC, singal_level DESC");

		// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
		// the list is empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			spots.add(cursorToWifiSpot(cursor, false));
			cursor.moveToNext();
		}
		cursor.close();
		return spots;
	}

	/**
	 * Reads by position, in the order of allColumns.
	 */
	private WifiSpot cursorToWifiSpot(Cursor cursor, boolean fullClose) {
		WifiSpot spot = new WifiSpot();
		spot.setSsid(cursor.getString(0));
		spot.setCapabilites(cursor.getString(1));
		spot.setLevel(cursor.getInt(2));
		spot.setConnected(cursor.getInt(3) == 1);
		spot.setTimestamp(cursor.getLong(4));

		if (fullClose)
			cursor.close();

		return spot;
	}

	/**
	 * Only logs and returns the helper. The helper stays open.
	 */
	public DatabaseHelper getDbHelper() {
		Log.d("LastMessageService", "WifiDataSource close");
		return this._dbHelper;
	}

}
