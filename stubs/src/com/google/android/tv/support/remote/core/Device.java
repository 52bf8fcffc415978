// Stand-in for the Android-TV remote protocol library: a connection to one of the in-process stand-in TVs.
package com.google.android.tv.support.remote.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.google.android.tv.support.remote.discovery.DeviceInfo;

import java.util.Map;

/**
 * One connection to a {@link StandInTv}. Every Listener callback is posted on the Handler given to
 * {@link #from}, so calls never block their caller. As with a TV on the network, its answers to a
 * connection (pairing request, or connected) and to a PIN come a round trip later,
 * {@link #NETWORK_DELAY_MS}. Calls made while the device is not connected reach no TV: the listener
 * gets {@link UnconfiguredException} through onException.
 */
public class Device {

    /** The time a TV takes to answer a connection or a PIN, as over a home network. */
    public static final long NETWORK_DELAY_MS = 100;

    private static final int CONNECTING = 0;
    private static final int PAIRING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final DeviceInfo mInfo;
    private final Listener mListener;
    private final Handler mHandler;
    private final StandInTv mTv;
    private volatile int mState = CONNECTING;
    private int mControllerNumber;

    private Device(DeviceInfo info, Listener listener, Handler handler, StandInTv tv) {
        mInfo = info;
        mListener = listener;
        mHandler = handler;
        mTv = tv;
    }

    /**
     * Starts connecting: onConnecting, then onPairingRequired while the TV is not paired, or
     * onConnected and onConfigureSuccess; onConnectFailed when no TV has this info.
     */
    public static Device from(Context context, DeviceInfo info, Listener listener, Handler handler) {
        StandInTv tv = StandInTv.find(info);
        Device device = new Device(info, listener, handler, tv);
        device.post((l, d) -> l.onConnecting(d));
        if (tv == null) {
            device.fail();
        } else {
            device.answer(() -> {
                if (tv.isPaired()) {
                    device.connect();
                } else {
                    device.mState = PAIRING;
                    tv.log("pairing required for " + info);
                    device.mListener.onPairingRequired(device);
                }
            }, CONNECTING);
        }
        return device;
    }

    public void setPairingSecret(String secret) {
        if (mState != PAIRING) {
            return;
        }
        answer(() -> {
            if (mTv.pair(secret)) {
                connect();
            } else {
                fail();
            }
        }, PAIRING);
    }

    public void cancelPairing() {
        if (mState == PAIRING) {
            mTv.log("pairing cancelled");
            fail();
        }
    }

    public void disconnect() {
        if (mState == CLOSED) {
            return;
        }
        mState = CLOSED;
        mTv.detach(this);
        post((l, d) -> l.onDisconnected(d));
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }

    public void isInteractive(boolean interactive) {
        if (ready()) {
            mTv.interactive(interactive);
        }
    }

    public void sendIntent(Intent intent) {
        if (ready()) {
            mTv.intent(intent);
        }
    }

    public void sendKeyEvent(int keyCode, int direction) {
        if (ready()) {
            mTv.key(keyCode, direction);
        }
    }

    public void sendTryKey(byte[] packet) {
        if (ready()) {
            mTv.tryKey(packet);
        }
    }

    public void sendBundle(int type, Bundle bundle) {
        if (ready()) {
            mTv.bundle(type, bundle);
        }
    }

    public void startVoice() {
        if (ready()) {
            mTv.startVoice(this);
        }
    }

    public boolean isVoiceRecording() {
        return isConnected() && mTv.isVoiceRecording();
    }

    public void takeBugReport() {
        if (ready()) {
            mTv.bugReport("take");
        }
    }

    public void cancelBugReport() {
        if (ready()) {
            mTv.bugReport("cancel");
        }
    }

    public int getControllerNumber() {
        return mControllerNumber;
    }

    public String getDescriptor() {
        return mInfo.getId();
    }

    // The text field of the TV's focused editor.

    public boolean performEditorAction(int editorAction) {
        return ready() && mTv.performEditorAction(editorAction);
    }

    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        return ready() && mTv.setComposingText(text, newCursorPosition);
    }

    public boolean commitText(CharSequence text, int newCursorPosition) {
        return ready() && mTv.commitText(text, newCursorPosition);
    }

    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return ready() && mTv.deleteSurroundingText(beforeLength, afterLength);
    }

    public boolean beginBatchEdit() {
        return ready() && mTv.beginBatchEdit();
    }

    public boolean endBatchEdit() {
        return ready() && mTv.endBatchEdit();
    }

    public boolean setComposingRegion(int start, int end) {
        return ready() && mTv.setComposingRegion(start, end);
    }

    public boolean finishComposingText() {
        return ready() && mTv.finishComposingText();
    }

    public boolean commitCompletion(CompletionInfo completion) {
        return ready() && mTv.commitCompletion(completion);
    }

    public boolean setSelection(int start, int end) {
        return ready() && mTv.setSelection(start, end);
    }

    public boolean requestCursorUpdates(int cursorUpdateMode) {
        return ready() && mTv.requestCursorUpdates(cursorUpdateMode);
    }

    public CharSequence getTextBeforeCursor(int n, int flags) {
        return ready() ? mTv.getTextBeforeCursor(n) : null;
    }

    public CharSequence getTextAfterCursor(int n, int flags) {
        return ready() ? mTv.getTextAfterCursor(n) : null;
    }

    public CharSequence getSelectedText(int flags) {
        return ready() ? mTv.getSelectedText() : null;
    }

    public int getCursorCapsMode(int reqModes) {
        return ready() ? mTv.getCursorCapsMode(reqModes) : 0;
    }

    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        return ready() ? mTv.getExtractedText() : null;
    }

    @Override
    public String toString() {
        return "Device[" + mInfo + "]";
    }

    private boolean ready() {
        if (mState == CONNECTED) {
            return true;
        }
        UnconfiguredException e = new UnconfiguredException();
        post((l, d) -> l.onException(d, e));
        return false;
    }

    private void connect() {
        mState = CONNECTED;
        mControllerNumber = mTv.attach(this);
        post((l, d) -> {
            l.onConnected(d);
            l.onConfigureSuccess(d);
        });
    }

    private void fail() {
        mState = CLOSED;
        post((l, d) -> l.onConnectFailed(d));
    }

    /** The TV's answer, a round trip later, unless the device has left that state meanwhile. */
    private void answer(Runnable answer, int state) {
        mHandler.postDelayed(() -> {
            if (mState == state) {
                answer.run();
            }
        }, NETWORK_DELAY_MS);
    }

    /** Posts a callback of the TV to this device's listener, on its Handler. */
    void post(Event event) {
        mHandler.post(() -> event.run(mListener, this));
    }

    interface Event {
        void run(Listener listener, Device device);
    }

    /** Raised through onException when a call is made on a device that is not connected. */
    public static class UnconfiguredException extends Exception {
        public UnconfiguredException() {
            super("The device is not connected");
        }
    }

    /** What the TV tells the phone. Every method does nothing until overridden. */
    public static abstract class Listener {

        public void onConnecting(Device device) {
        }

        public void onConnected(Device device) {
        }

        public void onConnectFailed(Device device) {
        }

        public void onDisconnected(Device device) {
        }

        public void onPairingRequired(Device device) {
        }

        public void onConfigureSuccess(Device device) {
        }

        public void onConfigureFailure(Device device, int failureReason) {
        }

        public void onException(Device device, Exception exception) {
        }

        public void onShowIme(Device device, EditorInfo editorInfo, boolean restarting,
                              ExtractedText current) {
        }

        public void onHideIme(Device device) {
        }

        public void onCompletionInfo(Device device, CompletionInfo[] completions) {
        }

        public void onStartVoice(Device device) {
        }

        public void onVoiceSoundLevel(Device device, int level) {
        }

        public void onStopVoice(Device device) {
        }

        public void onDeveloperStatus(Device device, boolean allowBugReport) {
        }

        public void onBugReportStatus(Device device, int status) {
        }

        public void onAsset(Device device, String tag, Map<String, String> metadata, byte[] content) {
        }

        public void onBundle(Device device, int type, Bundle bundle) {
        }
    }
}
