/*
 * Saves and reads the stored position in the "location" table through a DatabaseHelper.
 * updateLocation and updateUrl write with no where clause, so every row takes the new values.
 * getLocation turns the first row into an android Location, while getAddress and getUrl read one
 * text column of it and give "" when it is missing. The helper is closed by the caller through
 * getDbHelper.
 */
package it.renratix.lastmessage.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import it.renratix.lastmessage.database.DatabaseHelper;

/**
 * Data access for the "location" table. The table holds exactly one row (seeded by
 * LocationTable.onCreate), so every update rewrites that row. No method closes the helper.
 */
public class LocationDataSource {
	// Database fields
	private DatabaseHelper _dbHelper;
	/**
	 * Read by position in cursorToLocation.
	 */
	private String[] allColumns = { "latitude", "longitude", "accuracy", "address", "timestamp", "url" };

	public LocationDataSource(Context context) {
		Log.d("LastMessageService", "LocationDataSource open");
		_dbHelper = new DatabaseHelper(context);
	}

	public LocationDataSource(Context context, SQLiteDatabase conn) {
		Log.d("LastMessageService", "LocationDataSource open");
		_dbHelper = new DatabaseHelper(context, conn);
	}

	/**
	 * Passing one helper lets several data sources share a connection and be closed once.
	 */
	public LocationDataSource(DatabaseHelper dbHelper) {
		Log.d("LastMessageService", "LocationDataSource open");
		_dbHelper = dbHelper;
	}

	public void updateLocation(double latitude, double longitude, double accuracy, String address, long timestamp) {
		ContentValues values = new ContentValues();
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("accuracy", accuracy);
		values.put("address", address);
		values.put("timestamp", timestamp);

		// The url column is not in values, so a location update leaves the stored url as it was.
		_dbHelper.update("location", values, null, null);
	}

	public void updateUrl(String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);

		// Only url changes; the coordinates, address and timestamp stay.
		_dbHelper.update("location", values, null, null);
	}

	/**
	 * null finche' non e' mai stata salvata una posizione (timestamp 0).
	 */
	public Location getLocation() {
		Location location = null;
		Cursor cursor = _dbHelper.query("location", allColumns, null, null, null, null, null);
		// Column 4 is timestamp. An empty table makes moveToFirst false, and a row whose timestamp
		// is still 0 also gives null.
		if (cursor.moveToFirst() && cursor.getLong(4) != 0)
			location = cursorToLocation(cursor, false);
		cursor.close();
		return location;
	}

	public String getAddress() {
		return getString(3);
	}

	public String getUrl() {
		return getString(5);
	}

	private String getString(int column) {
		String value = "";
		Cursor cursor = _dbHelper.query("location", allColumns, null, null, null, null, null);
		// A NULL column keeps the default "", so callers never get null from getAddress or getUrl.
		if (cursor.moveToFirst() && cursor.getString(column) != null)
			value = cursor.getString(column);
		cursor.close();
		return value;
	}

	private Location cursorToLocation(Cursor cursor, boolean fullClose) {
		// Location needs a provider string, and "stored" is what getProvider() will return.
		// Address (3) and url (5) are not copied into it.
		Location location = new Location("stored");
		location.setLatitude(cursor.getDouble(0));
		location.setLongitude(cursor.getDouble(1));
		// accuracy is stored as a double, but Location takes a float, so the value is narrowed.
		location.setAccuracy((float) cursor.getDouble(2));
		location.setTime(cursor.getLong(4));

		// getLocation passes false and closes the cursor itself after the call.
		if (fullClose)
			cursor.close();

		return location;
	}

	/**
	 * Only logs and returns the helper. The helper stays open.
	 */
	public DatabaseHelper getDbHelper() {
		Log.d("LastMessageService", "LocationDataSource close");
		return this._dbHelper;
	}

}
