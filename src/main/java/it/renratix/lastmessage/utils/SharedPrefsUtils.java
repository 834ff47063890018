/*
 * Wraps Android SharedPreferences. The public methods keep the Google account name and per-service
 * base URLs, each in its own private preferences file. They sit on private typed helpers that open
 * the named file, then read a key with a default or write it through an editor. The class holds no
 * state; every call opens the file again by name.
 */
package it.renratix.lastmessage.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPrefsUtils {


    //Prefissi per la memorizzazione delle preferenze utente
    private static final String PREFS_GOOGLE_ACCOUNT = "google_account";
    /**
     * PREFS_GOOGLE_KEY and PREFS_SERVICE_URLS_KEY name preference files (the sectionName
     * argument), whereas PREFS_GOOGLE_ACCOUNT is a key inside the first one.
     */
    private static final String PREFS_GOOGLE_KEY = "google_credentials";
    private static final String PREFS_SERVICE_URLS_KEY = "service_urls";

    //Google Account details
    public static void setGoogleAccountName(Context ctx, String accountName){
        setSharedPrefsString(ctx, PREFS_GOOGLE_KEY, PREFS_GOOGLE_ACCOUNT, accountName);
    }
    /**
     * Returns the empty string, not null, when no account name has been stored.
     */
    public static String getGoogleAccountName(Context ctx){
        return getSharedPrefsString(ctx, PREFS_GOOGLE_KEY, PREFS_GOOGLE_ACCOUNT, "");
    }

    //Indirizzi base dei servizi esterni ("gmail", "twitter", "bitly"); default = il servizio reale
    public static String getServiceUrl(Context ctx, String service, String defaultUrl){
        // The service name is the key inside the service_urls file, so each service keeps one URL.
        // defaultUrl applies only while that key is absent.
        return getSharedPrefsString(ctx, PREFS_SERVICE_URLS_KEY, service, defaultUrl);
    }
    public static void setServiceUrl(Context ctx, String service, String url){
        setSharedPrefsString(ctx, PREFS_SERVICE_URLS_KEY, service, url);
    }



    /**
     * commit() writes synchronously, and its success result is ignored here and in the other
     * setters.
     */
    private static void setSharedPrefsBool(Context ctx, String sectionName, String prefsName, boolean prefsValue) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(prefsName, prefsValue);
        editor.commit();
    }

    /**
     * The getters return defaultValue only when the key is absent. If the key was stored with
     * another type, SharedPreferences throws ClassCastException, so each key must be read with the
     * type it was written with.
     */
    private static boolean getSharedPrefsBool(Context ctx, String sectionName, String prefsName, boolean defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        return settings.getBoolean(prefsName, defaultValue);
    }


    private static void setSharedPrefsString(Context ctx, String sectionName, String prefsName, String prefsValue) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefsName, prefsValue);
        editor.commit();
    }

    private static String getSharedPrefsString(Context ctx, String sectionName, String prefsName, String defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        return settings.getString(prefsName, defaultValue);
    }

    private static void setSharedPrefsInt(Context ctx, String sectionName, String prefsName, int prefsValue) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(prefsName, prefsValue);
        editor.commit();
    }

    /**
     * This is the only raw getter that is public, so outside callers can read an int from any file
     * and key.
     */
    public static int getSharedPrefsInt(Context ctx, String sectionName, String prefsName, int defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        return settings.getInt(prefsName, defaultValue);
    }

    private static void setSharedPrefsLong(Context ctx, String sectionName, String prefsName, long prefsValue) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(prefsName, prefsValue);
        editor.commit();
    }

    private static long getSharedPrefsLong(Context ctx, String sectionName, String prefsName, long defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        return settings.getLong(prefsName, defaultValue);
    }

    /**
     * Unlike the setters' commit(), apply() updates the in-memory preferences at once and writes
     * to disk in the background. Removing an absent key changes nothing.
     */
    public static void deleteSharedPrefs(Context ctx, String sectionName, String prefsName) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(prefsName);
        editor.apply();
    }

    private static void setSharedPrefsArray(Context ctx, String sectionName, String prefsName, Set<String> prefsValue) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(prefsName, prefsValue);
        editor.commit();
    }

    /**
     * The caller must not modify the set that getStringSet returns; to change it, copy it and
     * store the copy through setSharedPrefsArray.
     */
    private static Set<String> getSharedPrefsArray(Context ctx, String sectionName, String prefsName, Set<String> defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(sectionName, Context.MODE_PRIVATE);
        return settings.getStringSet(prefsName, defaultValue);
    }


}
