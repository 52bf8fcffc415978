/*
 * Runs a background service that holds at most one connection to a TV device, chosen from the
 * device info saved in RemotePreferences, and lets bound clients drive it: key events, text-input
 * edits, voice, intents, bundles and bug-report requests are forwarded to the current Device.
 * Device callbacks land in DeviceListener, which updates mCurrentStatus, refreshes the foreground
 * notification, tells Wear nodes over the message API, and reposts each event to the single host
 * Listener through a main-thread Handler. A HandlerThread builds the Wearable GoogleApiClient and
 * runs startClient off the main thread, and every onStartCommand queues another startClient pass,
 * which keeps a device already aimed at the saved target. Wear messages become key events, and
 * bug-report status and asset callbacks are gathered into a BugReport that is written to files and
 * offered through a share chooser.
 */
package com.google.android.tv.remote;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.belrivik.uptv.R;
import com.belrivik.uptvlib.util.DUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.tv.support.remote.core.Device;
import com.google.android.tv.support.remote.discovery.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * The same instance is registered as the Wear channel, data and message listener and as both
 * GoogleApiClient callbacks in registerGoogleApiClient, and it is also the RemoteInterface that
 * bound clients call.
 */
public class ClientListenerService extends Service
        implements ChannelApi.ChannelListener, DataApi.DataListener, MessageApi.MessageListener, RemoteInterface,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = "ATVRemote.Service";
    /**
     * Not final, so it is a runtime switch; it gates only the verbose logs, while warnings and
     * errors below are logged regardless.
     */
    private static boolean DEBUG = true;

    /**
     * Message codes for ServiceHandler; INITIALIZING is sent once from onCreate and START_CLIENT
     * once per onStartCommand.
     */
    private static final int INITIALIZING = 1;
    private static final int START_CLIENT = 2;
    /**
     * These suffixes are shared by SaveBugReportTask, which writes the files, and
     * sendBugReportIntent, which builds the content URIs, so the two must stay in step for the
     * shared URIs to name the saved files.
     */
    private static final String PNG = ".png";
    private static final String ZIP = ".zip";
    private Binder mBinder = new LocalBinder();
    /**
     * The one host that receives device events; null means the service runs headless, which
     * changes how onPairingRequired behaves. Set by setRemoteListener and cleared by
     * ServiceDeathNotifier.
     */
    private Listener mRemoteListener = null;
    private HandlerThread mHandlerThread;
    /**
     * Bound to mHandlerThread's looper, so registerGoogleApiClient and startClient run on that
     * background thread, not on the main thread.
     */
    private Handler mHandler;

    /**
     * mDevice and mConnectionInfo are set together in startClient and cleared together in
     * disconnect and onDisconnected; startClient compares mConnectionInfo with the saved target to
     * decide whether mDevice can be kept.
     */
    private Device mDevice;
    private DeviceInfo mConnectionInfo;
    /**
     * Starts as NO_CONNECTION and is changed only by the DeviceListener callbacks; disconnect does
     * not touch it.
     */
    private Status mCurrentStatus = Status.NO_CONNECTION;
    /**
     * True only while startForeground has been called by displayNotification, so
     * updateNotification refreshes the notification only after something chose to show it.
     */
    private boolean mNotificationDisplayed = false;

    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Main-thread handler used by runOnUiThread for every host callback and handed to Device.from
     * in startClient.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private NotificationManager mNotificationManager;

    /**
     * True from the STARTED or TRANSMITTING status until COMPLETED or FAILED; cancelBugReport acts
     * only while it is set.
     */
    private boolean mTakingBugReport;
    private boolean mCancellingBugReport;
    /**
     * Created on TRANSMITTING and kept after saving, so a later send action in onStartCommand can
     * still use its filename and screenshot flag.
     */
    private BugReport mBugReport;

    /**
     * Counter read by sendTryKey; it is advanced before each use, so the first value sent comes
     * from 527.
     */
    private int testByte = 526;



    /**
     * The four channel callbacks and onDataChanged only pass a short text to DUtils.caveman; they
     * keep no state and do not reply.
     */
    @Override
    public void onChannelOpened(Channel channel) {
        DUtils.caveman("onChannelOpened" + channel.getPath());
    }

    @Override
    public void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        DUtils.caveman("onChannelClosed" + channel.getPath());
    }

    @Override
    public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        DUtils.caveman("onInputClosed" + channel.getPath());
    }

    @Override
    public void onOutputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        DUtils.caveman("onOutputClosed" + channel.getPath());
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        // The event buffer is not read here.
        DUtils.caveman("onDataChanged");
    }

    /**
     * Registered only when RETAIN_SERVICE_INSTANCE is set, and unregistered under the same
     * condition in onDestroy, so registration and removal always pair up.
     */
    private KillReceiver mKillReceiver = new KillReceiver();
    /**
     * The one listener passed to every Device built in startClient, so each device reports into
     * the same state fields.
     */
    private Device.Listener mLocalRemoteListener = new DeviceListener();

    /**
     * DISCONNECTED follows a link that was up and then dropped, while NO_CONNECTION is the start
     * state and the state after a failed connect; getStatusText shows the same text for both.
     */
    public enum Status {
        CONNECTED,
        CONNECTING,
        DISCONNECTED,
        NO_CONNECTION
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DEBUG) {
            Log.i(TAG, "Creating Virtual Remote Client Service");
        }
        // The thread must be started before getLooper is used for the handler; queueing
        // INITIALIZING then moves client setup off the main thread.
        mHandlerThread = new HandlerThread(TAG + ".Background");
        mHandlerThread.start();
        mHandler = new ServiceHandler(mHandlerThread.getLooper());
        mHandler.sendEmptyMessage(INITIALIZING);
        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Only a retained service listens for the kill broadcast sent from its notification.
        if (RemotePreferences.RETAIN_SERVICE_INSTANCE) {
            IntentFilter killFilter = new IntentFilter();
            killFilter.addAction(NotificationsHelper.KILL_SERVICE_ACTION);
            registerReceiver(mKillReceiver, killFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG) Log.v(TAG, "onStartCommand " + intent + " " + flags);
        // With START_STICKY the system may restart the service with a null intent, so the
        // bug-report checks are skipped in that case.
        if (intent != null) {
            String action = intent.getStringExtra(NotificationsHelper.EXTRA_BUGREPORT);
            if (TextUtils.equals(NotificationsHelper.EXTRA_BUGREPORT_CANCEL, action)) {
                if (DEBUG) Log.v(TAG, "Cancelling bug report");
                cancelBugReport();
            } else if (TextUtils.equals(NotificationsHelper.EXTRA_BUGREPORT_SEND, action)) {
                // mBugReport is set only once a report reached TRANSMITTING, so a send request
                // before that is only logged.
                if (mBugReport != null) {
                    if (DEBUG) Log.i(TAG, "Firing intent to send Bug Report");
                    sendBugReportIntent(mBugReport.filename, mBugReport.hasScreenshot);
                } else {
                    if (DEBUG) Log.v(TAG, "Can't send bug report as there is no data");
                }
            }
        }
        // Queued for every start, including bug-report actions; startClient keeps a device already
        // aimed at the saved target, so a repeat start with the same target changes nothing.
        mHandler.sendEmptyMessage(START_CLIENT);
        // START_STICKY asks the system to recreate the service after it is killed, which again
        // runs onCreate and a START_CLIENT pass.
        return START_STICKY;
    }

    class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // There is no break, so INITIALIZING also runs the START_CLIENT branch: on first
                // start startClient runs here and again for the message from onStartCommand, and
                // that second run finds the same target and returns early.
                case INITIALIZING: {
                    if (DEBUG) {
                        Log.v(TAG, "Initializing");
                    }
                    registerGoogleApiClient();
                }

                case START_CLIENT: {
                    if (DEBUG) {
                        Log.v(TAG, "Start client");
                    }
                    startClient();
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            Log.d(TAG, "onDestroy");
        }
        // Removes the kill receiver and the foreground notification only in the mode that set them
        // up.
        if (RemotePreferences.RETAIN_SERVICE_INSTANCE) {
            unregisterReceiver(mKillReceiver);
            dismissNotification();
        }
        // Posted to the main thread, so the host hears of the death after onDestroy has returned.
        if (mRemoteListener != null) {
            runOnUiThread(new ServiceDeathNotifier());
        }
        // Drops the Device before the Wear client is shut down and the background thread ends.
        disconnect();

        // The "not connected" message is asked for before the Wear listener is removed and the
        // client is disconnected. After disconnect, sendNotificationMessage would skip sending. Its
        // node lookup answers later on the main thread, when the client is already disconnected,
        // so the watch does not get this last message.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                sendNotificationMessage(false);
                Wearable.MessageApi.removeListener(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
        }

        // quit discards messages still queued, so a pending START_CLIENT will not run after
        // destruction.
        mHandlerThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * When the service is not retained, the last client leaving also ends the TV link. Returning
     * true makes the system call onRebind, not onBind, when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (!RemotePreferences.RETAIN_SERVICE_INSTANCE) {
            disconnect();
        }
        if (DEBUG) {
            Log.d(TAG, "onUnbind Service reports status: " + mCurrentStatus);
        }
        return true;
    }

    /**
     * Does nothing when no device exists. Only the local references are cleared here;
     * mCurrentStatus changes only through the DeviceListener callbacks.
     */
    public void disconnect() {
        if (mDevice != null) {
            if (DEBUG) {
                Log.v(TAG, "disconnect");
            }
            mDevice.disconnect();
            mConnectionInfo = null;
            mDevice = null;
        }
    }

    /**
     * Removes the foreground notification and leaves the service running in the background.
     */
    public void dismissNotification() {
        stopForeground(true);
        mNotificationDisplayed = false;
    }

    /**
     * Has no effect unless RETAIN_SERVICE_INSTANCE is set; the title follows mCurrentStatus, so
     * calling it again redraws the notification with the current state.
     */
    public void displayNotification() {
        if (RemotePreferences.RETAIN_SERVICE_INSTANCE) {
            String title = getStatusText(this, mCurrentStatus);
            Notification notification =
                    NotificationsHelper.createNotification(getApplicationContext(), title);
            startForeground(NotificationsHelper.NOTIFICATION_ID, notification);
            mNotificationDisplayed = true;
        }
    }

    public Status getStatus() {
        return mCurrentStatus;
    }

    /**
     * Like the forwarding methods below, this needs both a device and a live connection; otherwise
     * the request is only logged and dropped, not queued for later.
     */
    public void interactive(boolean interactive) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "interactive " + interactive);
            }
            mDevice.isInteractive(interactive);
        } else {
            Log.w(TAG, "Not connected, cannot send interactive " + interactive);
        }
    }

    /**
     * The intent is forwarded as given; nothing is queued while disconnected.
     */
    public void sendIntent(Intent intent) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "intent " + intent.toString());
            }
            mDevice.sendIntent(intent);
        } else {
            Log.w(TAG, "Not connected, cannot send intent event " + intent.toString());
        }
    }

    /**
     * Also the path for Wear key presses, through onMessageReceived.
     */
    @Override
    public void sendKeyEvent(int keycode, int direction) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "sendKeyEvent " + keycode + " " + direction);
            }
            mDevice.sendKeyEvent(keycode, direction);
        } else {
            Log.w(TAG, "Not connected, cannot send key event " + keycode + " " + direction);
        }
    }

    /**
     * Each call sends the next counter value, even when not connected, so a call made while
     * disconnected still uses up one value.
     */
    @Override
    public void sendTryKey() {
        testByte++;

        // ignore these buttons
        if (testByte == 11) return;
        if (testByte == 13) return;
        if (testByte == 270) return;
        if (testByte == 274) return;


        DUtils.caveman("!!!!!!!!!!!!!!!!! " + testByte + " !!!!!!!!!!!!!!!!!");

        // The cast keeps only the low eight bits of the counter: for example, 527 is 512 plus 15,
        // so the second byte is 0x0F.
        byte[] buffer = {0x01, (byte) testByte, 0x00, 0x00};
        if (mDevice != null && mDevice.isConnected()) {
            mDevice.sendTryKey(buffer);
        } else {
            Log.w(TAG, "Not connected, cannot send try key " + testByte);
        }
    }

    @Override
    public void startVoice() {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "startVoice");
            }
            mDevice.startVoice();
        } else {
            Log.w(TAG, "Not connected, cannot send start voice");
        }
    }

    /**
     * The result says only whether the request was forwarded, not whether the TV acted on it; the
     * same holds for every boolean input method below.
     */
    @Override
    public boolean performEditorAction(int editorAction) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "performEditorAction " + editorAction);
            }
            mDevice.performEditorAction(editorAction);
        } else {
            Log.w(TAG, "Not connected, cannot send perform editor action");
            return false;
        }
        return true;
    }

    /**
     * Forwards the composing text and cursor position unchanged; false only when there is no live
     * connection.
     */
    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "setComposingText " + text + " " + newCursorPosition);
            }
            mDevice.setComposingText(text, newCursorPosition);
        } else {
            Log.w(TAG, "Not connected, cannot send set composing text");
            return false;
        }
        return true;
    }

    /**
     * Forwards the committed text as given; false only when nothing could be sent.
     */
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "commitText " + text + " " + newCursorPosition);
            }
            mDevice.commitText(text, newCursorPosition);
        } else {
            Log.w(TAG, "Not connected, cannot send commit text");
            return false;
        }
        return true;
    }

    /**
     * Lengths are passed through without checks; any range handling happens on the device side.
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "deleteSurroundingText " + beforeLength + " " + afterLength);
            }
            mDevice.deleteSurroundingText(beforeLength, afterLength);
        } else {
            Log.w(TAG, "Not connected, cannot send delete surrounding text");
            return false;
        }
        return true;
    }

    /**
     * Query methods return the device's answer when connected and null otherwise, so callers must
     * treat null as not connected as well as no text.
     */
    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "getTextBeforeCursor " + n + " " + flags);
            }
            return mDevice.getTextBeforeCursor(n, flags);
        } else {
            Log.w(TAG, "Not connected, cannot getTextBeforeCursor");
            return null;
        }
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "getTextAfterCursor " + n + " " + flags);
            }
            return mDevice.getTextAfterCursor(n, flags);
        } else {
            Log.w(TAG, "Not connected, cannot getTextAfterCursor");
            return null;
        }
    }

    /**
     * Returns 0, meaning no caps mode, when not connected.
     */
    @Override
    public int getCursorCapsMode(int reqModes) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "getCursorCapsMode " + reqModes);
            }
            return mDevice.getCursorCapsMode(reqModes);
        } else {
            Log.w(TAG, "Not connected, cannot getCursorCapsMode");
            return 0;
        }
    }

    /**
     * Returns null when not connected, the same value as for no selection.
     */
    @Override
    public CharSequence getSelectedText(int flags) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "getSelectedText " + flags);
            }
            return mDevice.getSelectedText(flags);
        } else {
            Log.w(TAG, "Not connected, cannot getSelectedText");
            return null;
        }
    }

    /**
     * The request is passed through unchanged; null when not connected.
     */
    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "getExtractedText " + request + " " + flags);
            }
            return mDevice.getExtractedText(request, flags);
        } else {
            Log.w(TAG, "Not connected, cannot getExtractedText");
            return null;
        }
    }

    /**
     * Batch edits are not tracked here, so begin and end calls are forwarded one by one and need
     * not pair up locally.
     */
    @Override
    public boolean beginBatchEdit() {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "beginBatchEdit");
            }
            mDevice.beginBatchEdit();
        } else {
            Log.w(TAG, "Not connected, cannot send beginBatchEdit");
            return false;
        }
        return true;
    }

    /**
     * Start and end are passed through without checks.
     */
    @Override
    public boolean setComposingRegion(int start, int end) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, String.format("setComposingRegion %d %d", start, end));
            }
            mDevice.setComposingRegion(start, end);
        } else {
            Log.w(TAG, "Not connected, cannot send setComposingRegion");
            return false;
        }
        return true;
    }

    /**
     * Returns false only when there is no live connection.
     */
    @Override
    public boolean finishComposingText() {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "finishComposingText");
            }
            mDevice.finishComposingText();
        } else {
            Log.w(TAG, "Not connected, cannot send finishComposingText");
            return false;
        }
        return true;
    }

    /**
     * The CompletionInfo is forwarded as given.
     */
    @Override
    public boolean commitCompletion(CompletionInfo text) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, String.format("commitCompletion %s", text));
            }
            mDevice.commitCompletion(text);
        } else {
            Log.w(TAG, "Not connected, cannot send commitCompletion");
            return false;
        }
        return true;
    }

    /**
     * Start and end are sent without checks or ordering.
     */
    @Override
    public boolean setSelection(int start, int end) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, String.format("setSelection %d %d", start, end));
            }
            mDevice.setSelection(start, end);
        } else {
            Log.w(TAG, "Not connected, cannot send setSelection");
            return false;
        }
        return true;
    }

    /**
     * Forwarded independently of any earlier beginBatchEdit.
     */
    @Override
    public boolean endBatchEdit() {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "endBatchEdit");
            }
            mDevice.endBatchEdit();
        } else {
            Log.w(TAG, "Not connected, cannot send endBatchEdit");
            return false;
        }
        return true;
    }

    /**
     * The mode flags are forwarded unchanged.
     */
    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, String.format("requestCursorUpdates %d", cursorUpdateMode));
            }
            mDevice.requestCursorUpdates(cursorUpdateMode);
        } else {
            Log.w(TAG, "Not connected, cannot send requestCursorUpdates");
            return false;
        }
        return true;
    }

    /**
     * Only asks the device to start; progress comes back through onBugReportStatus and the report
     * contents through onAsset.
     */
    @Override
    public void takeBugReport() {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "takeBugReport");
            }
            mDevice.takeBugReport();
        } else {
            Log.w(TAG, "Not connected, cannot send takeBugReport");
        }
    }

    /**
     * The type and bundle go to the device unchanged; replies arrive through
     * DeviceListener.onBundle.
     */
    @Override
    public void sendBundle(int type, Bundle b) {
        if (mDevice != null && mDevice.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "ClientListenerService: transmitBundle");
            }
            mDevice.sendBundle(type, b);
        } else {
            Log.w(TAG, "Not connected, cannot send bundle");
        }
    }

    /**
     * Reports false when not connected, without asking the device.
     */
    @Override
    public boolean isRecording() {
        if (mDevice != null && mDevice.isConnected()) {
            return mDevice.isVoiceRecording();
        } else {
            return false;
        }
    }

    /**
     * Unlike the forwarding methods above, pairing calls need only a device object, not a live
     * connection.
     */
    public void setPairingSecret(String secret) {
        if (mDevice != null) {
            mDevice.setPairingSecret(secret);
        } else {
            Log.w(TAG, "Not connected, cannot set pairing secret");
        }
    }

    /**
     * Also used by DeviceListener.onPairingRequired when no host is attached.
     */
    public void cancelPairing() {
        if (mDevice != null) {
            mDevice.cancelPairing();
        } else {
            Log.w(TAG, "Not connected, cannot cancel pairing");
        }
    }

    /**
     * 0 and null are the answers when no device exists.
     */
    public int getControllerNumber() {
        return (mDevice != null) ? mDevice.getControllerNumber() : 0;
    }

    public String getDescriptor() {
        return (mDevice != null) ? mDevice.getDescriptor() : null;
    }

    /**
     * Replaces any earlier host; passing null makes the service headless.
     */
    public void setRemoteListener(Listener hostListener) {
        mRemoteListener = hostListener;
    }

    /**
     * Adds onServiceDeath to the device callbacks, so one host object gets both device events and
     * the service's end.
     */
    public static abstract class Listener extends Device.Listener {
        public abstract void onServiceDeath();
    }

    /**
     * For in-process binding: a client casts the IBinder from onBind to this class and calls
     * getService to reach the service object.
     */
    public class LocalBinder extends Binder {
        public ClientListenerService getService() {
            return ClientListenerService.this;
        }
    }

    /**
     * Compares class names over at most 100 running services, as reported by the ActivityManager.
     */
    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100)) {
            if (ClientListenerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when no device info is saved; it returns true both when an existing
     * device is kept and when a new one is built. For example, if A is saved and mDevice aims at
     * A, A is kept; if B is saved instead, A is disconnected and a device for B is built.
     */
    private boolean startClient() {
        DeviceInfo connectionInfo = RemotePreferences.getDeviceInfo(getApplicationContext());
        // A device for the same DeviceInfo is kept, connected or still connecting.
        if (mDevice != null) {
            if (mConnectionInfo != null && mConnectionInfo.equals(connectionInfo)) {
                // Already connected to the current target.
                if (DEBUG) Log.v(TAG, "Already connected to " + connectionInfo);
                return true;
            } else {
                // Connected to a different device, disconnect.
                if (DEBUG) Log.v(TAG, "Disconnect from another device " + mConnectionInfo);
                disconnect();
            }
        }
        // Set before the null check, so with nothing saved both fields end up null and no device
        // exists.
        mConnectionInfo = connectionInfo;
        if (mConnectionInfo == null) {
            return false;
        }
        if (DEBUG) {
            Log.d(TAG, "Connecting to " + mConnectionInfo);
        }
        // Building the device begins the connection; the result comes later through
        // mLocalRemoteListener, so isConnected logged below may still be false.
        mDevice = Device.from(getApplicationContext(), mConnectionInfo, mLocalRemoteListener, mUiHandler);
        if (DEBUG) {
            Log.d(TAG, "Client " + mDevice.isConnected() + " to " + mConnectionInfo);
        }
        return true;
    }

    /**
     * Maps each Status ordinal to a case number from 1 to 4 for getStatusText, so the switch there
     * does not rely on the ordinals themselves.
     */
    private static int[] statusPos() {
        int[] statusPos = new int[Status.values().length];
        statusPos[Status.CONNECTED.ordinal()] = 1;
        statusPos[Status.CONNECTING.ordinal()] = 2;
        statusPos[Status.DISCONNECTED.ordinal()] = 3;
        statusPos[Status.NO_CONNECTION.ordinal()] = 4;
        return statusPos;
    }

    /**
     * Case 1 is CONNECTED and uses the saved device's name when device info is saved.
     * DISCONNECTED, NO_CONNECTION and any unmapped value all give the disconnected text.
     */
    static String getStatusText(Context context, Status status) {
        switch (statusPos()[status.ordinal()]) {
            case 1:
                DeviceInfo deviceInfo = RemotePreferences.getDeviceInfo(context);
                if (deviceInfo != null) {
                    return context.getApplicationContext().getString(R.string.status_connected_to, deviceInfo.getName());
                } else {
                    return context.getApplicationContext().getString(R.string.status_connected);
                }
            case 2:
                return context.getApplicationContext().getString(R.string.status_connecting);
            case 3:
                return context.getApplicationContext().getString(R.string.status_disconnected);
            case 4:
                return context.getApplicationContext().getString(R.string.status_disconnected);
            default:
                return context.getApplicationContext().getString(R.string.status_disconnected);

        }
    }

    /**
     * Refreshes only when shown, so a state change never starts a foreground notification on its
     * own.
     */
    private void updateNotification() {
        if (mNotificationDisplayed) {
            displayNotification();
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Expects at least five bytes: a four-byte big-endian key code, then one action byte. For
        // example, bytes 00 00 00 17 03 give key code 23 with action 3, which sends a down and
        // then an up. A shorter payload makes the ByteBuffer reads throw.
        ByteBuffer wrapped = ByteBuffer.wrap(messageEvent.getData());
        int keyCode = wrapped.getInt();
        byte keyAction = wrapped.get();
        if (DEBUG) Log.d(TAG, "Wear received: " + keyCode + " " + keyAction);
        // Action bytes other than 1, 2 and 3 are ignored without a log line.
        switch (keyAction) {
            case 0x01:
                sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                break;
            case 0x02:
                sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
                break;
            case 0x03:
                sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
                break;
        }
    }

    /**
     * Only logged; no retry is made from here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Google API Client failed to connect with error: " + connectionResult.getErrorCode());
    }

    /**
     * Tells Wear nodes the current TV link state as soon as the Wear client comes up, since state
     * changes before that were not sent.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Google API Client connected!");
        if (mDevice != null && mDevice.isConnected()) {
            sendNotificationMessage(true);
        } else {
            sendNotificationMessage(false);
        }
    }

    /**
     * Only logged; the client is left to resume on its own.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (DEBUG) {
            Log.d(TAG, "Google API Client connection suspended: " + cause);
        }
    }

    /**
     * Receives events from each Device built in startClient; connection events update the
     * service's own state, and almost all are reposted to mRemoteListener on the main thread when
     * a host is attached.
     */
    private class DeviceListener extends Device.Listener {

        @Override
        public void onConnecting(Device device) {
            if (DEBUG) {
                Log.v(TAG, "Connecting to " + device);
            }
            // State and notification are updated before the host hears of it, so the host reads
            // the new status.
            mCurrentStatus = Status.CONNECTING;
            updateNotification();
            if (mRemoteListener != null) {
                // Notify the listener that we are connecting.
                runOnUiThread(new ConnectingRunnable(device));
            }
        }

        /**
         * The posted runnables capture the callback arguments, because the host call happens later
         * on the main thread; the host field itself is read when the runnable runs.
         */
        class ConnectingRunnable implements Runnable {

            final Device device;

            ConnectingRunnable(Device _device) {
                device = _device;
            }

            @Override
            public void run() {
                mRemoteListener.onConnecting(device);
            }
        }

        /**
         * Besides the host, Wear nodes get a connected message through sendNotificationMessage.
         */
        @Override
        public void onConnected(Device device) {
            if (DEBUG) {
                Log.v(TAG, "Connected to " + device);
            }
            mCurrentStatus = Status.CONNECTED;
            updateNotification();
            sendNotificationMessage(true);
            if (mRemoteListener != null) {
                // Notify the listener that we are connected.
                runOnUiThread(new ConnectedRunnable(device));
            }
        }

        class ConnectedRunnable implements Runnable {

            final Device device;

            ConnectedRunnable(Device _device) {
                device = _device;
            }

            @Override
            public void run() {
                mRemoteListener.onConnected(device);
            }
        }

        /**
         * Leaves mDevice in place, unlike onDisconnected, and does not refresh the notification.
         */
        @Override
        public void onConnectFailed(Device device) {
            if (DEBUG) {
                Log.v(TAG, "Failed to connect to " + device);
            }
            mCurrentStatus = Status.NO_CONNECTION;
            if (mRemoteListener != null) {
                // Notify the listener that we did not connect.
                runOnUiThread(new ConnectFailedRunnable(device));
            }
            // Stops the whole service after a failed connect, whether or not a host is attached.
            stopSelf();
        }

        class ConnectFailedRunnable implements Runnable {

            final Device device;

            ConnectFailedRunnable(Device _device) {
                device = _device;
            }

            @Override
            public void run() {
                mRemoteListener.onConnectFailed(device);
            }
        }

        /**
         * Clearing both fields here means the next startClient builds a fresh device even for the
         * same target.
         */
        @Override
        public void onDisconnected(Device device) {
            if (DEBUG) {
                Log.v(TAG, "Disconnected from " + device);
            }
            mCurrentStatus = Status.DISCONNECTED;
            mDevice = null;
            mConnectionInfo = null;
            updateNotification();
            sendNotificationMessage(false);
            if (mRemoteListener != null) {
                // Notify the listener that we are now disconnected.
                runOnUiThread(new DisconnectedRunnable(device));
            }
        }

        class DisconnectedRunnable implements Runnable {

            final Device device;

            DisconnectedRunnable(Device _device) {
                device = _device;
            }

            @Override
            public void run() {
                mRemoteListener.onDisconnected(device);
            }
        }

        /**
         * With a host, the request is handed over so the host can call setPairingSecret or
         * cancelPairing.
         */
        @Override
        public void onPairingRequired(Device device) {
            if (mRemoteListener != null) {
                if (DEBUG) {
                    Log.v(TAG, "Pairing required for " + device);
                }
                runOnUiThread(new PairingRequiredRunnable(device));
            } else {
                if (DEBUG) {
                    Log.v(TAG, "Ignoring pairing request while headless for " + device);
                }
                // Without a host nobody can enter a secret, so the saved target is cleared and
                // pairing is cancelled; later START_CLIENT passes then find nothing saved.
                RemotePreferences.saveDeviceInfo(getApplicationContext(), null);
                cancelPairing();
                return;
            }
        }

        class PairingRequiredRunnable implements Runnable {

            final Device device;

            PairingRequiredRunnable(Device _device) {
                device = _device;
            }

            @Override
            public void run() {
                mRemoteListener.onPairingRequired(device);
            }
        }

        /**
         * The editor info and extracted text are passed through unchanged so the host can show its
         * own keyboard.
         */
        @Override
        public void onShowIme(Device device, EditorInfo editorInfo, boolean restarting,
                              ExtractedText current) {
            if (DEBUG) {
                Log.v(TAG, "Show IME " + editorInfo);
            }
            if (mRemoteListener != null) {
                // Notify the listener that the IME should be shown.
                runOnUiThread(new ShowImeRunnable(device, editorInfo, restarting, current));
            }
        }

        class ShowImeRunnable implements Runnable {

            final Device device;
            final EditorInfo info;
            final boolean restarting;
            final ExtractedText current;

            ShowImeRunnable(Device _device, EditorInfo _info, boolean _restarting, ExtractedText _current) {
                device = _device;
                info = _info;
                restarting = _restarting;
                current = _current;
            }

            @Override
            public void run() {
                mRemoteListener.onShowIme(device, info, restarting, current);
            }
        }

        @Override
        public void onHideIme(Device device) {
            if (DEBUG) {
                Log.v(TAG, "Hide IME");
            }
            if (mRemoteListener != null) {
                // Notify the listener that the IME should be hidden.
                runOnUiThread(new HideImeRunnable(device));
            }
        }

        class HideImeRunnable implements Runnable {

            final Device device;

            HideImeRunnable(Device _device) {
                device = _device;
            }

            @Override
            public void run() {
                mRemoteListener.onHideIme(device);
            }
        }

        /**
         * The completion array is passed by reference, not copied.
         */
        @Override
        public void onCompletionInfo(Device device, CompletionInfo[] completions) {
            if (mRemoteListener != null) {
                runOnUiThread(new CompletionInfoRunnable(device, completions));
            }
        }

        class CompletionInfoRunnable implements Runnable {

            final Device device;
            final CompletionInfo[] completions;

            CompletionInfoRunnable(Device _device, CompletionInfo[] _completions) {
                device = _device;
                completions = _completions;
            }

            @Override
            public void run() {
                mRemoteListener.onCompletionInfo(device, completions);
            }
        }

        /**
         * The voice callbacks below are forwarded only when a host is attached; no voice state is
         * kept in the service.
         */
        @Override
        public void onStartVoice(Device d) {
            if (mRemoteListener != null) {
                runOnUiThread(new StartVoiceRunnable(d));
            }
        }

        class StartVoiceRunnable implements Runnable {

            final Device device;

            StartVoiceRunnable(Device _device) {
                device = _device;
            }

            @Override
            public void run() {
                mRemoteListener.onStartVoice(device);
            }
        }

        @Override
        public void onVoiceSoundLevel(Device d, int level) {
            if (mRemoteListener != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRemoteListener.onVoiceSoundLevel(d, level);
                    }
                });
            }
        }

        @Override
        public void onStopVoice(Device d) {
            if (mRemoteListener != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRemoteListener.onStopVoice(d);
                    }
                });
            }
        }

        /**
         * After telling the host, each connected Wear node is sent "/start" with an empty payload.
         */
        @Override
        public void onConfigureSuccess(Device device) {
            if (DEBUG) {
                Log.v(TAG, "Configuration accepted for " + device);
            }
            if (mRemoteListener != null) {
                // Notify the listener that we are configured.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRemoteListener.onConfigureSuccess(device);
                    }
                });
            }

            // A separate thread is used because await blocks until the Wear call answers, which
            // must not happen on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Uses the client built in registerGoogleApiClient; if that client is not
                    // connected, the lookup result reports failure and the loop finds no nodes.
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                    if (nodes.getNodes() != null) {
                        for (Node node : nodes.getNodes()) {
                            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                                    mGoogleApiClient, node.getId(), "/start", new byte[0]).await();
                            // Each node is sent to in turn and each result is only logged; a
                            // failure for one node does not stop the others.
                            if (result.getStatus().isSuccess()) {
                                Log.i(TAG, "success!! \"/start\" sent to: " + node.getDisplayName());
                            } else {
                                Log.e(TAG, "error");
                            }
                        }
                    }
                }
            }).start();

        }

        /**
         * Only the host is told; the connection state is left unchanged.
         */
        @Override
        public void onConfigureFailure(Device device, final int failureReason) {
            if (DEBUG) {
                Log.v(TAG, "Configuration rejected for " + device);
            }
            if (mRemoteListener != null) {
                // Notify the listener that we are not configured.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRemoteListener.onConfigureFailure(device, failureReason);
                    }
                });
            }
        }

        /**
         * The exception is always logged, but it reaches the host only when one is attached.
         */
        @Override
        public void onException(Device device, final Exception exception) {
            Log.w(TAG, "Exception for " + device, exception);
            if (mRemoteListener != null) {
                // Notify the listener that an exception occurred.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRemoteListener.onException(device, exception);
                    }
                });

                // An unconfigured device is handled as a failed connect, which also stops the
                // service; this path runs only while a host is attached.
                if (exception instanceof Device.UnconfiguredException) {
                    Log.e(TAG, "We tried to use an unconfigured device, fall back to NO_CONNECTION state");
                    onConnectFailed(device);
                }
            }
        }

        /**
         * Only forwarded; the flag is not stored here.
         */
        @Override
        public void onDeveloperStatus(final Device device, final boolean allowBugReport) {
            if (DEBUG) {
                Log.w(TAG, "onDeveloperStatus " + allowBugReport);
            }
            if (mRemoteListener != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRemoteListener.onDeveloperStatus(device, allowBugReport);
                    }
                });
            }
        }

        @Override
        public void onBugReportStatus(final Device device, final int status) {
            // Below KitKat the status is dropped entirely, and the host is not told either.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }

            if (DEBUG) {
                Log.v(TAG, "onBugReportStatus " + status);
            }
            switch (status) {
                // Capture has begun on the TV side: the flag enables cancelBugReport and a
                // capturing notification is shown.
                case PacketConstants.BUG_REPORT_STATUS_STARTED: {
                    mTakingBugReport = true;
                    notifyCapturingBugReport();
                    break;
                }
                // Clears the flag and replaces the capturing notification with a failure one under
                // the same notification id.
                case PacketConstants.BUG_REPORT_STATUS_FAILED: {
                    mTakingBugReport = false;
                    notifyBugReportFailed();
                    break;
                }
                // A new BugReport replaces any earlier one, so assets that follow are stored in
                // it.
                case PacketConstants.BUG_REPORT_STATUS_TRANSMITTING: {
                    mTakingBugReport = true;
                    mBugReport = new BugReport();
                    // The filename is "bugreport-" plus the local time as year, month, day, hour,
                    // minute and second joined by hyphens; the .zip and .png suffixes are added
                    // when saving.
                    DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    mBugReport.filename = String.format("bugreport-%s", fmt.format(new Date()));
                    break;
                }
                // Saving uses whatever mBugReport holds at this point; if no TRANSMITTING status
                // came first it may be null, and the task then only logs.
                case PacketConstants.BUG_REPORT_STATUS_COMPLETED: {
                    mTakingBugReport = false;
                    if (DEBUG) {
                        Log.v(TAG, "Bug report completed, saving files");
                    }
                    // The task writes on a background thread; onPostExecute runs on the main
                    // thread and shows the ready notification, then enables the storage provider
                    // so the files can be shared.
                    new SaveBugReportTask(ClientListenerService.this, mBugReport) {
                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            if (DEBUG) {
                                Log.v(TAG, "Done saving Bug Report file(s)");
                            }
                            notifyBugReportReady();
                            setBugReportStorageProviderEnabled(ClientListenerService.this, true);
                        }
                    }.execute();
                    break;
                }
            }
            // Every status, including ones not matched above, is passed on to the host.
            if (mRemoteListener != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRemoteListener.onBugReportStatus(device, status);
                    }
                });
            }
        }

        /**
         * The metadata map is not used; the tag alone decides where the content goes.
         */
        @Override
        public void onAsset(Device device, String tag, Map<String, String> metadata, byte[] content) {
            if (DEBUG) {
                Log.w(TAG, "onAsset " + tag + " " + content.length);
            }
            // Assets that arrive before TRANSMITTING are dropped, since there is no report to
            // attach them to.
            if (mBugReport == null) {
                Log.e(TAG, "Received asset without bug report status start");
            } else if (TextUtils.equals(tag, PacketConstants.ASSET_TYPE_BUGREPORT_SCREENSHOT)) {
                mBugReport.screenshot = content;
                mBugReport.hasScreenshot = true;
            } else if (TextUtils.equals(tag, PacketConstants.ASSET_TYPE_BUGREPORT_DATA)) {
                mBugReport.data = content;
            }
        }

        /**
         * Bundles are only relayed to the host and never stored here.
         */
        @Override
        public void onBundle(final Device device, final int type, final Bundle b) {
            if (DEBUG) {
                Log.v(TAG, "mLocalRemoteListener:: onReceivedBundle " + type + ", bundle " + b);
            }

            if (mRemoteListener != null) {
                ClientListenerService.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRemoteListener.onBundle(device, type, b);
                    }
                });
            }
        }
    }

    /**
     * Posts to the main looper, so the runnable runs after the current callback returns, never
     * inline.
     */
    private void runOnUiThread(Runnable r) {
        mUiHandler.post(r);
    }

    class ServiceDeathNotifier implements Runnable {

        @Override
        public void run() {
            mRemoteListener.onServiceDeath();
            // The device that onDestroy disconnects reports it later: that must not reach the host,
            // which would take it for a dropped TV and start the service again.
            mRemoteListener = null;
        }
    }

    /**
     * Stops the service first, then removes the foreground notification.
     */
    class KillReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) Log.d(TAG, "Service killed from intent.");
            ClientListenerService.this.stopSelf();
            dismissNotification();
        }
    }

    /**
     * Runs on the background thread through INITIALIZING. The listeners are added before connect,
     * and onConnected then sends the current link state to Wear nodes.
     */
    private void registerGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.ChannelApi.addListener(mGoogleApiClient, this);
        Wearable.DataApi.addListener(mGoogleApiClient, this);
        mGoogleApiClient.connect();
    }

    private void sendNotificationMessage(final boolean connected) {
        // Nothing is sent, and nothing is queued, while the Wear client is not connected. The
        // payload is 0x01 when a device is connected and 0x02 otherwise. It goes to each node
        // connected when the lookup answers; the lookup is not awaited, as this runs on the main
        // thread.
        if (mGoogleApiClient.isConnected()) {
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                    new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                    if (nodes.getNodes() != null) {
                        for (Node node : nodes.getNodes()) {
                            PendingResult<MessageApi.SendMessageResult> pendingResult = Wearable.MessageApi.sendMessage(
                                    mGoogleApiClient,
                                    node.getId(),
                                    "/control-notification",
                                    connected ? new byte[]{0x01} : new byte[]{0x02});
                            // Each node's send result is only logged by SendMessageCallback;
                            // nothing is retried.
                            pendingResult.setResultCallback(new SendMessageCallback());
                        }
                    }
                }
            });
        }
    }

    /**
     * Logs the send status and nothing else.
     */
    class SendMessageCallback implements ResultCallback<MessageApi.SendMessageResult> {

        @Override
        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
            Log.d(TAG, sendMessageResult.getStatus().toString());
        }
    }

    /**
     * The three bug-report notifications share one id, so each replaces the last: capturing, then
     * ready or failed.
     */
    private void notifyCapturingBugReport() {
        if (DEBUG) Log.i(TAG, "Notify Capturing Bug Report");
        mNotificationManager.notify(NotificationsHelper.BUG_REPORT_NOTIFICATION_ID,
                NotificationsHelper.createBugReportCapturingNotification(this));
    }

    private void notifyBugReportReady() {
        if (DEBUG) Log.i(TAG, "Notify Bug Report Ready");
        mNotificationManager.notify(NotificationsHelper.BUG_REPORT_NOTIFICATION_ID,
                NotificationsHelper.createBugReportCapturedNotification(this));
    }

    private void notifyBugReportFailed() {
        if (DEBUG) Log.i(TAG, "Notify Bug Report Failed");
        mNotificationManager.notify(NotificationsHelper.BUG_REPORT_NOTIFICATION_ID,
                NotificationsHelper.createBugReportFailedNotification(this));
    }

    /**
     * Disabling is done by going back to the default state from the manifest, not by an explicit
     * disabled state; DONT_KILL_APP keeps the app process running through the change.
     */
    static void setBugReportStorageProviderEnabled(Context context, boolean enable) {
        ComponentName name = new ComponentName(context, BugreportStorageProvider.class);
        context.getPackageManager().setComponentEnabledSetting(name, enable ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    private void cancelBugReport() {
        // Cancelling only applies while a capture is in progress on a device. Otherwise the request
        // is ignored and mCancellingBugReport stays unchanged.
        if (mTakingBugReport && mDevice != null) {
            mCancellingBugReport = true;
            mDevice.cancelBugReport();
        }
    }

    private void sendBugReportIntent(String filename, boolean hasScreenshot) {
        String report = "content://" + getPackageName() + ".bugreport/" + filename;
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.parse(report + ZIP));
        if (hasScreenshot) {
            files.add(Uri.parse(report + PNG));
        }
        // The wildcard type allows both files in one share, and the read grant lets the chosen app
        // open the URIs.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A Service has no task of its own, so the chooser must be started with
        // FLAG_ACTIVITY_NEW_TASK.
        startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * filename is set on TRANSMITTING; data and screenshot are filled by onAsset, and
     * SaveBugReportTask sets each to null once it is written.
     */
    class BugReport {

        String filename;
        boolean hasScreenshot;
        byte[] data;
        byte[] screenshot;
    }

    /**
     * The task writes "<filename>.zip" (empty when no data asset arrived) and, when present,
     * "<filename>.png" into the bug report root.
     */
    class SaveBugReportTask extends AsyncTask<Void, Void, Void> {

        /**
         * The service context is held for the task's run so it can resolve the bug report root
         * directory.
         */
        private final Context mContext;
        private final BugReport mReport;

        public SaveBugReportTask(Context context, BugReport bugReport) {
            mContext = context;
            mReport = bugReport;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // With no report or no filename nothing is written, but onPostExecute still runs and
            // shows the ready notification.
            if (mReport == null || mReport.filename == null) {
                Log.wtf(TAG, "Cannot save empty bug report");
                return null;
            }
            File root = BugreportStorageProvider.getBugReportRoot(mContext);
            // mkdirs runs only when the directory is missing, and the task stops if it cannot be
            // created.
            if (!root.exists() && !root.mkdirs()) {
                Log.e(TAG, "Failed to create directory " + root);
                return null;
            }
            File file = new File(root, mReport.filename + ZIP);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                if (DEBUG) Log.i(TAG, "Saving bug report to " + file);
                // The file is created even with no data, so the .zip URI shared later always names
                // an existing file once this step succeeds.
                if (mReport.data != null) fos.write(mReport.data);
                // Dropping the bytes after writing releases them, since mBugReport is kept for
                // later send requests; on a write error the bytes stay in place.
                mReport.data = null;
            } catch (FileNotFoundException fnfe) {
                Log.w(TAG, "Could not save file " + file);
            } catch (IOException ioe) {
                Log.e(TAG, "Failed to save bug report", ioe);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // Without a screenshot asset the task ends here after the .zip file.
            if (mReport.screenshot == null) {
                return null;
            }
            file = new File(root, mReport.filename + PNG);
            fos = null;
            try {
                fos = new FileOutputStream(file);
                if (DEBUG) Log.i(TAG, "Saving screenshot to " + file);
                // The bytes are released only after a successful write; any error is logged and
                // the stream is still closed in the finally block.
                fos.write(mReport.screenshot);
                mReport.screenshot = null;
            } catch (FileNotFoundException fnfe) {
                Log.w(TAG, "Could not save file " + file);
            } catch (IOException ioe) {
                Log.e(TAG, "Failed to save screenshot ", ioe);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return null;
        }
    }

}
