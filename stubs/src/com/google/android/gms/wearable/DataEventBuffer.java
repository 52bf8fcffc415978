// Stand-in for Google Play services (Wearable): changed data items (the stand-in watch shares none).
package com.google.android.gms.wearable;

public final class DataEventBuffer {

    private DataEventBuffer() {
    }
}
