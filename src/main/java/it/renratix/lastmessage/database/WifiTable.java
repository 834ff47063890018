/*
 * Declares the wifi table of SSID, capabilities, signal level, connected flag and timestamp,
 * created by onCreate with no primary key or seed rows.
 */
package it.renratix.lastmessage.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * WIFI cell database table
 *
 */
public class WifiTable {

   public static final String TABLE_NAME = "wifi";
   public static final String COLUMN_SSID = "ssid";
   public static final String COLUMN_CAPABILITES = "capabilities";
   /**
    * The level constant maps to the SQL column named singal_level, so queries must use this
    * constant.
    */
   public static final String COLUMN_LEVEL = "singal_level";
   public static final String COLUMN_CONNECTED = "connected";
   public static final String COLUMN_TIMESTAMP = "timestamp";

   private static final String DATABASE_CREATE = "create table "
      + TABLE_NAME + "(" + COLUMN_SSID + " text, " +
      COLUMN_CAPABILITES + " text, " + COLUMN_LEVEL + " integer, " +
      COLUMN_CONNECTED + " integer, " + COLUMN_TIMESTAMP + " integer );";

   public static void onCreate(SQLiteDatabase database) {
      database.execSQL(DATABASE_CREATE);
   }
}
