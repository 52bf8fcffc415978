// Stand-in for Google Play services: why a client could not connect.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int mErrorCode;

    private ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
