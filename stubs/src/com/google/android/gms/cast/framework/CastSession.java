// Stand-in for Google Play services (Cast framework): a session with the stand-in Chromecast.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Messages and loads go to {@link StandInChromecast}; an ended session refuses them. */
public class CastSession extends Session {

    private final Map<String, Cast.MessageReceivedCallback> mCallbacks = new HashMap<>();
    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient(this);

    CastSession(String sessionId) {
        super(sessionId);
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback)
            throws IOException {
        checkConnected();
        synchronized (mCallbacks) {
            mCallbacks.put(namespace, callback);
        }
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException {
        checkConnected();
        synchronized (mCallbacks) {
            mCallbacks.remove(namespace);
        }
    }

    /**
     * This returns nothing, while Play services returns a PendingResult<Status>; a message sent on
     * an ended session is only logged and dropped.
     */
    public void sendMessage(String namespace, String message) {
        StandInChromecast.receiveMessage(this, namespace, message);
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }

    Cast.MessageReceivedCallback callback(String namespace) {
        synchronized (mCallbacks) {
            return mCallbacks.get(namespace);
        }
    }

    private void checkConnected() throws IOException {
        if (!isConnected()) {
            throw new IOException(this + " is not connected");
        }
    }
}
