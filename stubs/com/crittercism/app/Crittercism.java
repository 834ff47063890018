// Stand-in for Crittercism's crash reporting library (com.crittercism.app), which is not
// available as a class-path jar: initialize only logs the call and reports nothing anywhere.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {

	public static void initialize(Context context, String appId) {
		Log.d("LastMessageService", "Crittercism stand-in: no crash reporting");
	}
}
