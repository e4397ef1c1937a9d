// Stand-in for Google Play services' ConnectionResult (README.md): the status codes that the app reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
