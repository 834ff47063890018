// Stand-in for the old Facebook Android SDK (com.facebook.android), which is not available as a
// class-path jar: the error of a failed authorization dialog (never raised by the stand-in).
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
