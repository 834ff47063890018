// Stand-in for the old Facebook Android SDK (com.facebook.android), which is not available as a
// class-path jar: the error a Facebook dialog reports (never raised by the stand-in).
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
