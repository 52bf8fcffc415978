// Stand-in for a Chromecast on the network: records and logs the messages and media it gets, and can answer and end the session.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The only cast device. Sessions start and end on the calling thread (the main thread in the
 * app); messages to the phone are delivered on the main thread. {@link #reset()} ends nothing
 * and forgets everything: the records, the session and the session listeners.
 */
public final class StandInChromecast {

    public static final String TAG = "StandInChromecast";
    public static final CastDevice DEVICE = new CastDevice("Stand-in Chromecast");

    private static final List<Message> sMessages = new ArrayList<>();
    private static final List<Load> sLoads = new ArrayList<>();

    private StandInChromecast() {
    }

    /** A message that the phone sent on a custom channel. */
    public static final class Message {
        public final String namespace;
        public final String message;

        Message(String namespace, String message) {
            this.namespace = namespace;
            this.message = message;
        }

        @Override
        public String toString() {
            return namespace + " " + message;
        }
    }

    /** A medium that the phone loaded. */
    public static final class Load {
        public final MediaInfo media;
        public final boolean autoplay;

        Load(MediaInfo media, boolean autoplay) {
            this.media = media;
            this.autoplay = autoplay;
        }

        @Override
        public String toString() {
            return media + (autoplay ? ", autoplay" : "");
        }
    }

    public static synchronized List<Message> messages() {
        return new ArrayList<>(sMessages);
    }

    public static synchronized List<Load> loads() {
        return new ArrayList<>(sLoads);
    }

    /** What the cast button does when no session is going on. */
    public static void startSession() {
        CastContext.get().getSessionManager().startSession(DEVICE);
    }

    /** The session ends, as when the receiver stops or the cast button stops it. */
    public static void endSession() {
        CastContext.get().getSessionManager().endSession();
    }

    /** The receiver sends a message on a custom channel of the current session. */
    public static void sendToPhone(final String namespace, final String message) {
        final CastSession session = CastContext.get().getSessionManager().getCurrentCastSession();
        final Cast.MessageReceivedCallback callback = session == null ? null : session.callback(namespace);
        if (callback == null) {
            log("nobody listens on " + namespace + " for " + message);
            return;
        }
        log("sends " + namespace + " " + message);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMessageReceived(DEVICE, namespace, message));
    }

    public static synchronized void reset() {
        sMessages.clear();
        sLoads.clear();
        CastContext.reset();
    }

    static synchronized void receiveMessage(CastSession session, String namespace, String message) {
        if (!session.isConnected()) {
            log(session + " is not connected, message dropped: " + message);
            return;
        }
        Message received = new Message(namespace, message);
        sMessages.add(received);
        log("received " + received);
    }

    /** Called by RemoteMediaClient.load. */
    public static synchronized void receiveLoad(Session session, MediaInfo media, boolean autoplay) {
        if (!session.isConnected()) {
            log(session + " is not connected, load dropped: " + media);
            return;
        }
        Load load = new Load(media, autoplay);
        sLoads.add(load);
        log("loads " + load);
    }

    static void log(String message) {
        Log.i(TAG, message);
    }
}
