/*
 * Defines the message table, which holds one row of default texts per alarm for SMS, email,
 * Facebook and Twitter, plus per-channel geolocation and wifi flags. The create statement leaves
 * out the eight geoloc and wifi columns. A fresh database gets them from onAlter, and a version-1
 * database gets them from onUpgrade. Both paths therefore end with the same columns. onCreate also
 * seeds the first row from string resources, so it needs a Context.
 */
package it.renratix.lastmessage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import it.renratix.lastmessage.R;

/**
 * Handles database table containing sms, email, facebook and twitter standard messages
 *
 */
@SuppressWarnings("JavaDoc")
public class AlarmMessageTable {

    public static final String TABLE_NAME = "message";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ALARM_ID = "alarm_id";

    // sms
    public static final String COLUMN_SMS_TEXT = "sms_text";
    public static final String COLUMN_SMS_GEOLOC = "sms_geoloc";
    public static final String COLUMN_SMS_WIFI = "sms_wifi";

    // email
    public static final String COLUMN_EMAIL_SUBJECT = "email_subject";
    public static final String COLUMN_EMAIL_TEXT = "email_text";
    public static final String COLUMN_EMAIL_GEOLOC = "email_geoloc";
    public static final String COLUMN_EMAIL_WIFI = "email_wifi";

    // facebook
    public static final String COLUMN_FACEBOOK_TEXT = "facebook_text";
    public static final String COLUMN_FACEBOOK_WALL = "facebook_wall";
    public static final String COLUMN_FACEBOOK_GEOLOC = "facebook_geoloc";
    public static final String COLUMN_FACEBOOK_WIFI = "facebook_wifi";

    // twitter
    public static final String COLUMN_TWITTER_TEXT = "twitter_text";
    public static final String COLUMN_TWITTER_TWEET = "twitter_tweet";
    public static final String COLUMN_TWITTER_GEOLOC = "twitter_geoloc";
    public static final String COLUMN_TWITTER_WIFI = "twitter_wifi";

    /**
     * The geoloc and wifi columns are not part of this statement; onAlter must run after it to add
     * them, which DatabaseHelper.onCreate does straight after AlarmMessageTable.onCreate.
     */
    private static final String DATABASE_CREATE = "create table "
        + TABLE_NAME + "(" + COLUMN_ID
        + " integer primary key autoincrement, " + COLUMN_ALARM_ID +
        " integer, " + COLUMN_SMS_TEXT + " text, " +
        COLUMN_EMAIL_SUBJECT + " text, " + COLUMN_EMAIL_TEXT + " text, " +
        COLUMN_FACEBOOK_TEXT + " text, " + COLUMN_FACEBOOK_WALL + " integer, " +
        COLUMN_TWITTER_TEXT + " text, " +
        COLUMN_TWITTER_TWEET + " integer );";

    /**
     * Values are bound as parameters, in the order of the columns, so a message with an
     * apostrophe is stored as it is.
     */
    private static final String FIELD_INSERT = "insert into " +
        TABLE_NAME + "(alarm_id, sms_text, email_subject, email_text, " +
        "facebook_text, facebook_wall, twitter_text, twitter_tweet) VALUES ( " +
        "?, ?, ?, ?, ?, ?, ?, ?);";

    /**
     * Format arguments are, in order, the table name, the new column name and its SQL type, for
     * example message, sms_geoloc, integer.
     */
    private static final String ADD_COLUMN = "ALTER TABLE %s ADD COLUMN %s %s";

    /**
     * Creates the table and inserts a single row for alarm_id 1. The main_default_message string
     * fills every text field, the app_name string is the email subject, and both wall and tweet
     * flags are 0.
     */
    public static void onCreate(SQLiteDatabase database, Context myContext) {

        database.execSQL(DATABASE_CREATE);

        String defaultMessage = myContext.getString(R.string.main_default_message);
        String subject = myContext.getString(R.string.app_name);
        // The eight bound values follow FIELD_INSERT's column order: alarm_id 1, sms_text,
        // email_subject, email_text, facebook_text, facebook_wall 0, twitter_text, twitter_tweet
        // 0.
        database.execSQL(FIELD_INSERT, new Object[] { 1, defaultMessage, subject, defaultMessage, defaultMessage,
            0, defaultMessage, 0 });

    }

    /**
     * Adds the eight integer columns sms, email, facebook and twitter geoloc and wifi, one ALTER
     * TABLE per column. SQLite rejects adding a column that already exists, so this must run only
     * once per database, right after onCreate. The seeded row gets NULL in each new column,
     * because no default is given.
     */
    public static void onAlter(SQLiteDatabase database) {
        String addGeoloc = String.format(ADD_COLUMN, TABLE_NAME,
            AlarmMessageTable.COLUMN_SMS_GEOLOC, "integer");
        database.execSQL(addGeoloc);
        String addWifi = String.format(ADD_COLUMN, TABLE_NAME,
            AlarmMessageTable.COLUMN_SMS_WIFI, "integer");
        database.execSQL(addWifi);
        addGeoloc = String.format(ADD_COLUMN, TABLE_NAME,
            AlarmMessageTable.COLUMN_EMAIL_GEOLOC, "integer");
        database.execSQL(addGeoloc);
        addWifi = String.format(ADD_COLUMN, TABLE_NAME,
            AlarmMessageTable.COLUMN_EMAIL_WIFI, "integer");
        database.execSQL(addWifi);
        addGeoloc = String.format(ADD_COLUMN, TABLE_NAME,
            AlarmMessageTable.COLUMN_FACEBOOK_GEOLOC, "integer");
        database.execSQL(addGeoloc);
        addWifi = String.format(ADD_COLUMN, TABLE_NAME,
            AlarmMessageTable.COLUMN_FACEBOOK_WIFI, "integer");
        database.execSQL(addWifi);
        addGeoloc = String.format(ADD_COLUMN, TABLE_NAME,
            AlarmMessageTable.COLUMN_TWITTER_GEOLOC, "integer");
        database.execSQL(addGeoloc);
        addWifi = String.format(ADD_COLUMN, TABLE_NAME,
            AlarmMessageTable.COLUMN_TWITTER_WIFI, "integer");
        database.execSQL(addWifi);
    }

    /**
     * Adds the same eight integer columns as onAlter, but only when upgrading from version 1 or
     * below. Existing message rows get NULL in each added column.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        if (oldVersion <= 1) {
            String addGeoloc = String.format(ADD_COLUMN, TABLE_NAME,
                AlarmMessageTable.COLUMN_SMS_GEOLOC, "integer");
            database.execSQL(addGeoloc);
            String addWifi = String.format(ADD_COLUMN, TABLE_NAME,
                AlarmMessageTable.COLUMN_SMS_WIFI, "integer");
            database.execSQL(addWifi);
            addGeoloc = String.format(ADD_COLUMN, TABLE_NAME,
                AlarmMessageTable.COLUMN_EMAIL_GEOLOC, "integer");
            database.execSQL(addGeoloc);
            addWifi = String.format(ADD_COLUMN, TABLE_NAME,
                AlarmMessageTable.COLUMN_EMAIL_WIFI, "integer");
            database.execSQL(addWifi);
            addGeoloc = String.format(ADD_COLUMN, TABLE_NAME,
                AlarmMessageTable.COLUMN_FACEBOOK_GEOLOC, "integer");
            database.execSQL(addGeoloc);
            addWifi = String.format(ADD_COLUMN, TABLE_NAME,
                AlarmMessageTable.COLUMN_FACEBOOK_WIFI, "integer");
            database.execSQL(addWifi);
            addGeoloc = String.format(ADD_COLUMN, TABLE_NAME,
                AlarmMessageTable.COLUMN_TWITTER_GEOLOC, "integer");
            database.execSQL(addGeoloc);
            addWifi = String.format(ADD_COLUMN, TABLE_NAME,
                AlarmMessageTable.COLUMN_TWITTER_WIFI, "integer");
            database.execSQL(addWifi);

        }
    }
}
