// Stand-in for Google Play services (com.google.android.gms), which is not available as a
// class-path jar: a refused token request (google-api-client-android wraps it in
// GoogleAuthIOException).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public GoogleAuthException(String message) {
		super(message);
	}
}
