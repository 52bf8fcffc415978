// Stand-in for Google Play services (Cast framework): a session with a cast receiver.
package com.google.android.gms.cast.framework;

public abstract class Session {

    final String mSessionId;
    private volatile boolean mConnected = true;

    Session(String sessionId) {
        mSessionId = sessionId;
    }

    public boolean isConnected() {
        return mConnected;
    }

    void end() {
        mConnected = false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + mSessionId + (mConnected ? "" : ", ended") + "]";
    }
}
