package com.google.android.tv.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.tv.support.remote.discovery.DeviceInfo;

/**
 * The remote's settings, kept in SharedPreferences: the terms flag, the control mode and the
 * saved TV.
 */
public class RemotePreferences {

    /**
     * The service and its TV connection outlive the screens: unbinding keeps them, and the
     * ongoing notification shows while they run. Zapping needs this, as it sends its text from
     * onActivityResult, before the host is resumed and bound again.
     */
    public static final boolean RETAIN_SERVICE_INSTANCE = true;

    private static final String PREFS_NAME = "remote_preferences";
    private static final String KEY_TOS_ACKED = "tos_acked";
    private static final String KEY_CONTROL_MODE = "control_mode";
    private static final String KEY_DEVICE_NAME = "device_name";
    private static final String KEY_DEVICE_ID = "device_id";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getIsTOSAcked(Context context) {
        return getPreferences(context).getBoolean(KEY_TOS_ACKED, false);
    }

    public static void setTOSAcked(Context context) {
        getPreferences(context).edit().putBoolean(KEY_TOS_ACKED, true).apply();
    }

    /**
     * DPAD (0), TOUCHPAD (1) or GAMEPAD (2) of CoreRemoteActivity; DPAD until one is chosen.
     */
    public static int getControlMode(Context context) {
        return getPreferences(context).getInt(KEY_CONTROL_MODE, CoreRemoteActivity.DPAD);
    }

    public static void setControlMode(Context context, int controlMode) {
        getPreferences(context).edit().putInt(KEY_CONTROL_MODE, controlMode).apply();
    }

    /**
     * The saved TV, or null when none is saved.
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String name = preferences.getString(KEY_DEVICE_NAME, null);
        if (name == null) {
            return null;
        }
        return new DeviceInfo(name, preferences.getString(KEY_DEVICE_ID, null));
    }

    /**
     * Saves the TV to connect to; null forgets it.
     */
    public static void saveDeviceInfo(Context context, DeviceInfo deviceInfo) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (deviceInfo == null) {
            editor.remove(KEY_DEVICE_NAME).remove(KEY_DEVICE_ID);
        } else {
            editor.putString(KEY_DEVICE_NAME, deviceInfo.getName())
                    .putString(KEY_DEVICE_ID, deviceInfo.getId());
        }
        editor.apply();
    }
}
