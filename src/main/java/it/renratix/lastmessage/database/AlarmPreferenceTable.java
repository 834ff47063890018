/*
 * Defines the preference table, which keeps per-alarm sending rules: a name, an active flag, a
 * battery level, an always-on flag, start and stop times, and a days string. onCreate builds the
 * table and inserts one default row. onUpgrade makes no change.
 */
package it.renratix.lastmessage.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * DB table for message sending preferences
 *
 */
public class AlarmPreferenceTable {

   public static final String TABLE_NAME = "preference";
   public static final String COLUMN_ID = "_id";
   public static final String COLUMN_NAME = "name";
   public static final String COLUMN_ACTIVE = "active";
   public static final String COLUMN_BATTERY_LEVEL = "battery_level";
   public static final String COLUMN_ALAWYS_ON = "always_on";
   public static final String COLUMN_START_TIME = "start_time";
   public static final String COLUMN_END_TIME = "stop_time";
   public static final String COLUMN_DAYS = "days";

   /**
    * String.format fills the %s placeholders. The name, time and days values are wrapped in single
    * quotes, while active, battery_level and always_on go in bare as numbers.
    */
   private static final String FIELD_INSERT = "insert into " +
      TABLE_NAME + "(name, active, battery_level, always_on, " +
      "start_time, stop_time, days) VALUES ( " + "'%s', %s, %s, %s, " +
      "'%s', '%s', '%s');";

   private static final String DATABASE_CREATE = "create table "
      + TABLE_NAME + "(" + COLUMN_ID
      + " integer primary key autoincrement, " + COLUMN_NAME + " text not null, "
      + COLUMN_ACTIVE + " integer, " + COLUMN_BATTERY_LEVEL + " integer, "
      + COLUMN_ALAWYS_ON + " integer, " + COLUMN_START_TIME + " text, "
      + COLUMN_END_TIME + " text, " + COLUMN_DAYS + " text );";

   public static void onCreate(SQLiteDatabase database) {

      database.execSQL(DATABASE_CREATE);
      String alarm = "Alarm";

      // The default row is named Alarm, inactive (0), with battery level 50 and always_on 1. It
      // runs from 09:00 to 18:00 on days stored as the pipe-separated text 2|3|4|5|6.
      database.execSQL(String.format(FIELD_INSERT, alarm, 0, 50, 1, "09:00", "18:00", "2|3|4|5|6"));

   }

   public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

   }


}
