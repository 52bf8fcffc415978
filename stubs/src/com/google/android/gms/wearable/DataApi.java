// Stand-in for Google Play services (Wearable): data items shared with a watch (the stand-in watch shares none).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

public final class DataApi {

    DataApi() {
    }

    /** The stand-in watch changes no data item, so the listener is never called. */
    public void addListener(GoogleApiClient client, DataListener listener) {
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }
}
