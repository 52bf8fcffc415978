// Stand-in for Google Play services: the outcome of a call, 0 meaning success.
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;

    private final int mCode;
    private final String mMessage;

    public Status(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{code=" + mCode + ", " + mMessage + "}";
    }
}
