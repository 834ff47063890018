/*
 * Declares the vending table of sku, bought flag and last-check time, created by onCreate with no
 * primary key or seed rows.
 */
package it.renratix.lastmessage.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Vending transaction database table
 *
 */
public class VendingTable {

   public static final String TABLE_NAME = "vending";
   public static final String COLUMN_SKU = "sku";
   public static final String COLUMN_BOUGHT = "bought";
   public static final String COLUMN_LASTCHECK = "last_check";

   /**
    * The bought column is declared int, which SQLite gives the same integer affinity as integer.
    */
   private static final String DATABASE_CREATE = "create table "
      + TABLE_NAME + "(" + COLUMN_SKU + " text, "
      + COLUMN_BOUGHT + " int, " + COLUMN_LASTCHECK
      + " integer );";

   public static void onCreate(SQLiteDatabase database) {

      database.execSQL(DATABASE_CREATE);
   }
}
