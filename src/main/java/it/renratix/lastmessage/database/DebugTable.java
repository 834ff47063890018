/*
 * Declares the debug log table, with an autoincrement id, an integer timestamp, a level and a text
 * column, and creates it in onCreate. onUpgrade makes no change.
 */
package it.renratix.lastmessage.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Debug log database table
 *
 */
public class DebugTable {

   public static final String TABLE_NAME = "debug";
   public static final String COLUMN_ID = "_id";
   public static final String COLUMN_TS = "ts";
   public static final String COLUMN_LEVEL = "leve";
   /**
    * The text constant maps to the SQL column called name, so queries must use this constant, not
    * the word text.
    */
   public static final String COLUMN_TEXT = "name";


   private static final String DATABASE_CREATE = "create table "
      + TABLE_NAME + "(" + COLUMN_ID
      + " integer primary key autoincrement, " + COLUMN_TS + " integer, "
      + COLUMN_LEVEL + " text, " + COLUMN_TEXT + " text);";

   public static void onCreate(SQLiteDatabase database) {

      database.execSQL(DATABASE_CREATE);
   }

   public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
   }

}
