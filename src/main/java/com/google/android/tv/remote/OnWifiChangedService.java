/*
 * Keeps ClientListenerService in step with Wi-Fi. Each intent runs on the IntentService worker
 * thread, reads the Wi-Fi network state, and starts the listener when it is connected or stops it
 * when it is disconnected. A missing Wi-Fi manager or missing connection info is treated as no
 * Wi-Fi and also stops the listener.
 */
package com.google.android.tv.remote;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class OnWifiChangedService extends IntentService {

    private static final String TAG = "ATVRemote.Wifi";
    private static final boolean DEBUG = false;

    public OnWifiChangedService() {
        super("OnWifiChangedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            stopService(context);
            return;
        }

        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            stopService(context);
            return;
        }

        String ssid = connectionInfo.getSSID();

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifiState = wifiNetwork.getState();

        // Transitional states such as CONNECTING match neither branch and leave the listener as it
        // is.
        if (wifiState == NetworkInfo.State.CONNECTED) {
            startService(context, ssid);
        } else if (wifiState == NetworkInfo.State.DISCONNECTED) {
            stopService(context);
        }
    }

    private void startService(Context context, String ssid) {
        // Starting a service that is already running only delivers another start command, so
        // repeated CONNECTED events do not create duplicate instances.
        context.startService(new Intent(context, ClientListenerService.class));
    }

    private void stopService(Context context) {
        // Returning early means no kill broadcast or stop request is sent when the listener is not
        // running.
        if (!ClientListenerService.isRunning(context)) {
            return;
        }
        // With RETAIN_SERVICE_INSTANCE set, shutdown goes through the same broadcast the
        // notification's close action fires, not a direct stopService call.
        if (RemotePreferences.RETAIN_SERVICE_INSTANCE) {
            context.sendBroadcast(new Intent(
                    NotificationsHelper.KILL_SERVICE_ACTION));
        } else {
            context.stopService(new Intent(context,
                    ClientListenerService.class));
        }
    }
}
