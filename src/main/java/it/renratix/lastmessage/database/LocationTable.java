/*
 * Declares the location table, holding latitude, longitude and accuracy as reals, plus an address,
 * a timestamp and a url. It creates the table and seeds it with one row.
 */
package it.renratix.lastmessage.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Location database table
 *
 */
public class LocationTable {
    public static final String TABLE_NAME = "location";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_URL = "url";

    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME + "(" + COLUMN_LATITUDE + " real, " +
        COLUMN_LONGITUDE + " real, " + COLUMN_ACCURACY + " real, " +
        COLUMN_ADDRESS + " text, " + COLUMN_TIMESTAMP + " integer, " +
        COLUMN_URL + " text );";

    private static final String FIELD_INSERT = "insert into " +
        TABLE_NAME + "(latitude, longitude, accuracy, address, timestamp, " +
        "url) VALUES ( " +
        "%s, %s, %s, '%s', %s, '%s' );";

    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(DATABASE_CREATE);
        // The table has no primary key. One placeholder row of zeros, with empty address and url,
        // is inserted so that the table holds a row before any location is stored.
        database.execSQL(String.format(FIELD_INSERT, 0, 0, 0, "", 0, ""));
    }
}
