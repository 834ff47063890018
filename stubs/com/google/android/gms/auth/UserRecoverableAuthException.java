// Stand-in for Google Play services (com.google.android.gms), which is not available as a
// class-path jar: a refused token request the user can resolve through the intent
// (google-api-client-android wraps it in UserRecoverableAuthIOException).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

	private static final long serialVersionUID = 1L;

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
