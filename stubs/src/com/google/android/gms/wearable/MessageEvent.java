// Stand-in for Google Play services (Wearable): a message that a watch sent to the phone.
package com.google.android.gms.wearable;

public final class MessageEvent {

    private final String mPath;
    private final byte[] mData;

    public MessageEvent(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "MessageEvent{" + mPath + ", " + mData.length + " bytes}";
    }
}
