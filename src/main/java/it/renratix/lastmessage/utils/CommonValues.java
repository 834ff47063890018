/*
 * Holds app-wide constants (message types, bookmark ids, cached-preference keys and in-app billing
 * SKUs) and a process-wide cache of typefaces loaded from the assets folder. Each font getter
 * loads its file on its first call and returns the stored instance afterwards. AddProfileBookmark
 * builds a placeholder AlarmPreference from the bookmark constants.
 */
package it.renratix.lastmessage.utils;

import android.content.Context;
import android.graphics.Typeface;

import it.renratix.lastmessage.model.AlarmPreference;

public class CommonValues {
	public final static String TYPE_SMS = "sms";
	public final static String TYPE_EMAIL = "email";
	public final static String TYPE_TWITTER = "twitter";
	public final static String DUMMY_NOT_IN_CONTACTS_ID = "NOT_IN_CONTACTS";

	/**
	 * Both bookmark ids are negative; AddProfileBookmark pairs ADD_PROFILE_BOOKMARK_ID with
	 * ADD_PROFILE_BOOKMARK_NAME.
	 */
	public final static int ADD_PROFILE_BOOKMARK_ID = -1;
	public final static int DELETE_PROFILE_BOOKMARK_ID = -2;
	public final static String ADD_PROFILE_BOOKMARK_NAME = "ADD_PROFILE";

	public final static int ERROR_GENERIC = 100;

	// Prefissi per il caching dei valori
	public final static String PREFS_FACEBOOK_USERNAME = "facebook_usernmae";
	public final static String PREFS_FACEBOOK_PASSWORD = "facebook_password";
	public final static String PREFS_TWITTER_TOKEN = "twitter_token";
	public final static String PREFS_TWITTER_TOKENSECRET = "twitter_tokenSecret";

	/**
	 * Static, so each loaded font lives for the whole process and is shared by every caller; each
	 * stays null until its getter first runs.
	 */
	private static Typeface fontDin, fontAirship, fontHandsen, fontRoboto, fontRobotoBold;



	//Variabili gestione in app billing google

	public static final String SKU_WIFI = "wifi";
	public static final String SKU_PROFILES = "profiles";
	public static final String SKU_GEOLOCATION = "geolocation";
	public static final String SKU_ADVERTISING = "advertising";

	//Variabili di sistema - Svolgono la funzione di semaforo per la cattura del fenomeno di multithreading
	public static long THREAD_SEMAPHORE = 0;

	/**
	 * The context is used only by the first, loading call; later calls return the cached Typeface
	 * whatever context they pass. The other four getters follow the same pattern, each with its
	 * own asset file.
	 */
	public static Typeface GetFontDin(Context ctx) {
		if (fontDin != null) {
			return fontDin;
		} else {
			fontDin = Typeface.createFromAsset(ctx.getAssets(), "fonts/din.otf");
			return fontDin;
		}
	}

	public static Typeface GetFontAirship(Context ctx) {
		if (fontAirship != null) {
			return fontAirship;
		} else {
			fontAirship = Typeface.createFromAsset(ctx.getAssets(), "fonts/airship.ttf");
			return fontAirship;
		}
	}

	public static Typeface GetFontHandsean(Context ctx) {
		if (fontHandsen != null) {
			return fontHandsen;
		} else {
			fontHandsen = Typeface.createFromAsset(ctx.getAssets(), "fonts/handsean.ttf");
			return fontHandsen;
		}
	}

	public static Typeface GetFontRobotoRegular(Context ctx) {
		if (fontRoboto != null) {
			return fontRoboto;
		} else {
			fontRoboto = Typeface.createFromAsset(ctx.getAssets(), "fonts/robotoregular.ttf");
			return fontRoboto;
		}
	}

	public static Typeface GetFontRobotoBold(Context ctx) {
		if (fontRobotoBold != null) {
			return fontRobotoBold;
		} else {
			fontRobotoBold = Typeface.createFromAsset(ctx.getAssets(), "fonts/robotobold.ttf");
			return fontRobotoBold;
		}
	}

	/**
	 * Returns a new AlarmPreference on each call, with only id and name set.
	 */
	public static AlarmPreference AddProfileBookmark() {
		AlarmPreference ap = new AlarmPreference();
		ap.setId(ADD_PROFILE_BOOKMARK_ID);
		ap.setName(ADD_PROFILE_BOOKMARK_NAME);
		return ap;
	}

}
