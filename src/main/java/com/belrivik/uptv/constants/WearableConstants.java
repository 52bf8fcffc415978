/*
 * Holds byte codes for key actions (down 1, up 2, press 3) and for visibility (show 1, hide 2),
 * plus a default source name and two message paths.
 */
package com.belrivik.uptv.constants;

public class WearableConstants {
    public static final byte ACTION_DOWN = 1;
    public static final byte ACTION_PRESS = 3;
    public static final byte ACTION_UP = 2;
    public static final String DEFAULT_SOURCE = "android.wear.emote";
    public static final byte HIDE = 2;
    public static final byte SHOW = 1;
    public static final String NOTIFICATION_PATH = "/control-notification";
    public static final String SEND_KEY_EVENT_PATH = "/send_key_event";
}
