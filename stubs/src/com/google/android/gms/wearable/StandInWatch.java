// Stand-in for a watch paired with the phone: records and logs what the phone sends it, and can send the phone messages.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One watch, always connected, under a node id of its own, as a paired watch has.
 * Messages to another node id fail and are not recorded. {@link #reset()} clears the records
 * and the listeners.
 */
public final class StandInWatch {

    public static final String TAG = "StandInWatch";
    public static final Node NODE = new Node("5f3a9c1e", "Stand-in watch");

    private static final List<Message> sReceived = new ArrayList<>();
    private static final List<MessageApi.MessageListener> sListeners = new ArrayList<>();

    private StandInWatch() {
    }

    /** A message that the phone sent to the watch. */
    public static final class Message {
        public final String path;
        public final byte[] data;

        Message(String path, byte[] data) {
            this.path = path;
            this.data = data;
        }

        @Override
        public String toString() {
            return path + " " + Arrays.toString(data);
        }
    }

    /** What the phone has sent to the watch, in order. */
    public static synchronized List<Message> received() {
        return new ArrayList<>(sReceived);
    }

    /** The watch sends a message: each MessageApi listener gets it on the main thread. */
    public static void send(String path, byte[] data) {
        final MessageEvent event = new MessageEvent(path, data);
        final List<MessageApi.MessageListener> listeners;
        synchronized (StandInWatch.class) {
            listeners = new ArrayList<>(sListeners);
        }
        Log.i(TAG, "sends " + path + " " + Arrays.toString(data) + " to " + listeners.size() + " listener(s)");
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MessageApi.MessageListener listener : listeners) {
                listener.onMessageReceived(event);
            }
        });
    }

    public static synchronized void reset() {
        sReceived.clear();
        sListeners.clear();
    }

    static synchronized Status receive(String nodeId, String path, byte[] data) {
        if (!NODE.getId().equals(nodeId)) {
            Log.w(TAG, "no node " + nodeId + " for " + path);
            return new Status(4000, "target node not connected: " + nodeId);
        }
        Message message = new Message(path, data.clone());
        sReceived.add(message);
        Log.i(TAG, "received " + message);
        return new Status(Status.SUCCESS, "sent to " + NODE);
    }

    static synchronized void addListener(MessageApi.MessageListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    static synchronized void removeListener(MessageApi.MessageListener listener) {
        sListeners.remove(listener);
    }
}
