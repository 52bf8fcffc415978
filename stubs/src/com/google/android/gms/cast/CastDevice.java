// Stand-in for Google Play services (Cast): a cast receiver on the network.
package com.google.android.gms.cast;

public final class CastDevice {

    private final String mFriendlyName;

    public CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    @Override
    public String toString() {
        return mFriendlyName;
    }
}
