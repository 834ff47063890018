/*
 * Declares the notification log table, which records per alarm a timestamp, an integer result, a
 * type and a name. onCreate only creates the table. It has no primary key and no seed rows.
 */
package it.renratix.lastmessage.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Alarm notification table
 *
 */
public class NotificationLogTable {

    public static final String TABLE_NAME = "notification_log";
    public static final String COLUMN_ALARM_ID = "alarm_id";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_RESULT = "result";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";

    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME + "(" + COLUMN_ALARM_ID + " integer, " +
        COLUMN_TIMESTAMP + " integer, " + COLUMN_RESULT + " integer, " +
        COLUMN_TYPE + " text, " + COLUMN_NAME + " text );";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }
}
