// Stand-in for Google Play services (Wearable): a device connected to the phone, such as a watch.
package com.google.android.gms.wearable;

public final class Node {

    private final String mId;
    private final String mDisplayName;

    public Node(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String toString() {
        return mDisplayName + " (" + mId + ")";
    }
}
