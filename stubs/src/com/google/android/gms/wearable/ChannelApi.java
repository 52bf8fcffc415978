// Stand-in for Google Play services (Wearable): stream channels with a watch (the stand-in watch opens none).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ChannelApi {

    ChannelApi() {
    }

    /** The stand-in watch opens no channel, so the listener is never called. */
    public void addListener(GoogleApiClient client, ChannelListener listener) {
    }

    public interface ChannelListener {
        void onChannelOpened(Channel channel);

        void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode);

        void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode);

        void onOutputClosed(Channel channel, int closeReason, int appSpecificErrorCode);
    }
}
