/*
 * Declares the temperature statistics table, with an autoincrement id, an integer timestamp and an
 * integer temperature. onCreate creates the table, and onUpgrade is empty, so schema changes leave
 * it untouched.
 */
package it.renratix.lastmessage.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Handles temperature statistics database table
 *
 */
public class StatsTempTable {

    public static final String TABLE_NAME = "stats_temperature";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TS = "ts";
    public static final String COLUMN_TEMP = "temp";


    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME + "(" + COLUMN_ID
        + " integer primary key autoincrement, " + COLUMN_TS + " integer, "
        + COLUMN_TEMP + " integer);";

    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Left empty, so upgrades never alter this table.
     */
    @SuppressWarnings("EmptyMethod")
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

}
