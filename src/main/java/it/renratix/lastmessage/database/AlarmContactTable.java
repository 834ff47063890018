/*
 * Defines the contact table's column names and schema. onCreate builds the table on a fresh
 * database. onUpgrade, for databases at version 1 or below, deletes every row whose type is the
 * literal 'twitter' and keeps the table itself.
 */
package it.renratix.lastmessage.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Contacts related database table
 *
 */
public class AlarmContactTable {

   public static final String TABLE_NAME = "contact";
   public static final String COLUMN_ID = "_id";
   public static final String COLUMN_ALARM_ID = "alarm_id";
   public static final String COLUMN_TYPE = "type";
   public static final String COLUMN_NAME = "name";
   public static final String COLUMN_VALUE = "value";

   private static final String DATABASE_CREATE = "create table "
      + TABLE_NAME + "(" + COLUMN_ID
      + " integer primary key autoincrement, " + COLUMN_ALARM_ID +
      " integer, " + COLUMN_TYPE + " text, " + COLUMN_NAME + " text, " + COLUMN_VALUE + " text );";

   private static final String DELETE_TWITTER_CONTACTS = "delete from " + TABLE_NAME + " where " + COLUMN_TYPE + " = 'twitter'";

   public static void onCreate(SQLiteDatabase database) {
      database.execSQL(DATABASE_CREATE);
   }

   public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

      // Only an upgrade from version 1 or earlier runs this delete, so contacts in a database
      // already at a later version stay as they are.
      if (oldVersion <= 1) {
         database.execSQL(DELETE_TWITTER_CONTACTS);
      }

   }
}
