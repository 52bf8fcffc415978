/*
 * Broadcast receiver that passes every broadcast it gets on to OnWifiChangedService.
 */
package com.google.android.tv.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiStateChangeReceiver extends BroadcastReceiver {
    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;
    @SuppressWarnings("unused")
    private static final String TAG = "ATVRemote.WifiStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent is ignored, and the service is started with a new explicit intent
        // that carries no extras.
        context.startService(new Intent(context, OnWifiChangedService.class));
    }
}
