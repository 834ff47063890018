/*
 * Appends one typed message to the debug log store through a DebugDataSource opened for this call
 * alone, then closes its database helper. A failure while opening or writing is only reported to
 * logcat and does not reach the caller.
 */
package it.renratix.lastmessage.utils;

import android.content.Context;
import android.util.Log;

import it.renratix.lastmessage.datasource.DebugDataSource;

public class LogHelper {
	
	public static String DEBUG="DEBUG";
	public static String INFO="INFO";
	public static String WARN="WARN";
	public static String ERROR="ERROR";
	
	public static void writec(Context ctx, String type, String message) {
		DebugDataSource dds = null;
		try {
			dds = new DebugDataSource(ctx);
			dds.writeLog(type, message);
		} catch (Exception ex) {
			Log.e("LastMessageService","Errore scrittura log: " + ex.getMessage());
		} finally {
			// dds stays null if the constructor throws, and then the close is skipped.
			if (dds != null)
				dds.getDbHelper().close();
		}
	}

}
