/*
 * Opens lastmessage.db at schema version 2 through SQLiteOpenHelper. It hands table creation, and
 * the upgrade from version 1, to the per-table classes. It then wraps one connection with
 * transaction helpers and pass-through insert, delete, query, update and raw SQL calls. The
 * transaction calls form a sequence: openTransaction, then the writes, then commitTransaction,
 * then closeTransaction. endTransaction commits only when setTransactionSuccessful ran before it,
 * and otherwise rolls back.
 */
package it.renratix.lastmessage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * DatabaseHandlers : Handles low level db operation. Create and initialize tables in db
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

   private static final String DATABASE_NAME = "lastmessage.db";
   private static final int DATABASE_VERSION = 2;

   private SQLiteDatabase mySqliteCon;
   private final Context myContext;


   /**
    * myContext must be set before getWritableDatabase, because opening may call onCreate, which
    * reads string resources through it. Opening here makes creation or upgrade happen during
    * construction.
    */
   public DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);

      myContext = context;
      mySqliteCon = this.getWritableDatabase();
   }

   /**
    * Uses the given connection instead of opening one, so neither onCreate nor onUpgrade runs from
    * this constructor.
    */
   public DatabaseHelper(Context context, SQLiteDatabase dbConn) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);

      myContext = context;
      mySqliteCon = dbConn;
   }



   /**
    * The message table is created and then altered in that order; the four tables added in version
    * 2 are created last, which matches what onUpgrade adds for old databases.
    */
   @Override
   public void onCreate(SQLiteDatabase database) {
      Log.w(DatabaseHelper.class.getName(), "onCreate");

      AlarmPreferenceTable.onCreate(database);
      AlarmMessageTable.onCreate(database, myContext);
      AlarmContactTable.onCreate(database);
      DebugTable.onCreate(database);
      StatsTempTable.onCreate(database);
      AlarmMessageTable.onAlter(database);
      LocationTable.onCreate(database);
      WifiTable.onCreate(database);
      VendingTable.onCreate(database);
      NotificationLogTable.onCreate(database);

   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

      // Version 2 is the only target, so this single branch moves a version-1 database forward: it
      // removes twitter contacts, adds the message columns and creates the location, wifi, vending
      // and notification log tables.
      if (oldVersion <= 1) {
         AlarmContactTable.onUpgrade(database, oldVersion, newVersion);
         AlarmMessageTable.onUpgrade(database, oldVersion, newVersion);
         LocationTable.onCreate(database);
         WifiTable.onCreate(database);
         VendingTable.onCreate(database);
         NotificationLogTable.onCreate(database);
      }

   }

   /**
    * Begins a transaction only when none is active on the connection, so a second call while one
    * is open does not start a nested one.
    */
   public void openTransaction() {

      if (mySqliteCon.inTransaction() == false) {
         if (mySqliteCon != null) {
            mySqliteCon.beginTransaction();
         }
      }

   }

   public void closeTransaction() {

      closeTransaction(true);
   }

   /**
    * Ending the transaction commits it only if commitTransaction ran first; otherwise the writes
    * are rolled back. When closeConnection is true, the connection is also closed.
    */
   public void closeTransaction(boolean closeConnection) {

      if (mySqliteCon != null) {
         if (mySqliteCon.inTransaction()) {
            mySqliteCon.endTransaction();
         }
         if (closeConnection == true) {
            mySqliteCon.close();
         }
      }
   }

   /**
    * Only marks the open transaction as successful; the data is written when closeTransaction
    * calls endTransaction.
    */
   public void commitTransaction() {

      if (mySqliteCon.inTransaction() == true) {
         if (mySqliteCon != null) {
            mySqliteCon.setTransactionSuccessful();
         }
      }
   }

   public long insert(String table, String nullColumnHack, ContentValues values) {

      return mySqliteCon.insert(table, nullColumnHack, values);
   }

   public int delete(String table, String whereClause, String[] whereArgs) {

      return mySqliteCon.delete(table, whereClause, whereArgs);
   }

   public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                       String having, String orderBy) {

      return mySqliteCon.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
   }

   public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {

      return mySqliteCon.update(table, values, whereClause, whereArgs);
   }

   public Cursor rawQuery(String sql, String[] selectionArgs) {

      return mySqliteCon.rawQuery(sql, selectionArgs);
   }

   public void executeSQL(String sql) {

      mySqliteCon.execSQL(sql);
   }

   /**
    * @return Returns the myContext.
    */
   public Context getContext() {

      return myContext;
   }
}
