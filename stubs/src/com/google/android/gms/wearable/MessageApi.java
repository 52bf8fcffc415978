// Stand-in for Google Play services (Wearable): messages between the phone and the stand-in watch.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class MessageApi {

    MessageApi() {
    }

    /** Listeners get the watch's messages on the main thread. */
    public void addListener(GoogleApiClient client, MessageListener listener) {
        StandInWatch.addListener(listener);
    }

    /**
     * This and addListener return nothing, while Play services returns a PendingResult<Status> for
     * each.
     */
    public void removeListener(GoogleApiClient client, MessageListener listener) {
        StandInWatch.removeListener(listener);
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        Status status = client.isConnected()
                ? StandInWatch.receive(nodeId, path, data)
                : new Status(17, "client not connected");
        return new PendingResult<>(new SendMessageResult(status));
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static final class SendMessageResult {

        private final Status mStatus;

        SendMessageResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }
}
