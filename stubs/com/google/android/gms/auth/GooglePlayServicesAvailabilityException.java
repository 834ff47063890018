// Stand-in for Google Play services (com.google.android.gms), which is not available as a
// class-path jar: a token request refused because Play services are missing or outdated
// (google-api-client-android wraps it in GooglePlayServicesAvailabilityIOException).
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

	private static final long serialVersionUID = 1L;

	private final int connectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
		super(message, intent);
		this.connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return connectionStatusCode;
	}
}
