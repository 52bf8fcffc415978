// Stand-in for the Android-TV remote protocol library: the network checks, read from the phone's own managers.
package com.google.android.tv.support.remote.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkHelper {

    private NetworkHelper() {
    }

    /** TVs are looked for on the network the phone is on, or over Bluetooth. */
    public static boolean canDiscover(Context context) {
        return isConnectedToNetwork(context) || isBluetoothAvailable(context);
    }

    public static boolean isConnectedToNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToWifi(Context context) {
        return isConnectedTo(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedToEthernet(Context context) {
        return isConnectedTo(context, ConnectivityManager.TYPE_ETHERNET);
    }

    /** Bluetooth is there and switched on. */
    public static boolean isBluetoothAvailable(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** The phone has Bluetooth, on or off. */
    public static boolean isBluetoothPossible(Context context) {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    private static boolean isConnectedTo(Context context, int type) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == type;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
