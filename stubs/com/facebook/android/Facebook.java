// Stand-in for the old Facebook Android SDK (com.facebook.android), which is not available as a
// class-path jar, and for the Facebook sign-in behind it. authorize signs in at once with a
// stand-in token (no expiry) and reports onComplete; there is no Graph API here, so every
// request fails with an IOException.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	private String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	// accessExpires 0 = nessuna scadenza
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Log.d("LastMessageService", "Facebook stand-in: sign-in for app " + appId);
		accessToken = "standin-token-" + appId;
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	public void logout(Context context) {
		accessToken = null;
		accessExpires = 0;
	}

	public String request(String graphPath, Bundle parameters) throws IOException {
		return request(graphPath, parameters, "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		throw new IOException("Facebook stand-in: no Graph API (" + httpMethod + " " + graphPath + ")");
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
