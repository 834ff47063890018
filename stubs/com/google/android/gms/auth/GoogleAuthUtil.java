// Stand-in for Google Play services (com.google.android.gms), which is not available as a
// class-path jar, and for the Google sign-in behind it: the token calls of
// google-api-client-android's GoogleAccountCredential. It hands out a stand-in token for the
// chosen account and refuses when no account is chosen.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public final class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		if (accountName == null || accountName.equals("")) {
			throw new GoogleAuthException("No account chosen");
		}
		Log.d("LastMessageService", "GoogleAuthUtil stand-in: token for " + accountName + " (" + scope + ")");
		return "standin-token-" + accountName;
	}

	public static void invalidateToken(Context context, String token) {
		Log.d("LastMessageService", "GoogleAuthUtil stand-in: token " + token + " invalidated");
	}
}
