// Stand-in for Google Play services (com.google.android.gms), which is not available as a
// class-path jar: the status code of a Play services check.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
