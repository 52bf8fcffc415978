// Stand-in for Google Play services (Wearable): a stream channel with a watch (the stand-in watch opens none).
package com.google.android.gms.wearable;

public interface Channel {
    String getPath();
}
