/*
 * Lazily builds one shared Socket.IO client for a fixed server URI, limited to the websocket
 * transport. It also holds the event names for authentication and last-message requests, together
 * with their _res reply names.
 */
package com.belrivik.uptvlib.socket;

import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

public class UpTVSocket
{
    public static final String AUTHENTICATION_RES = "authentication_res";
    public final static String AUTHENTICATION = "authentication";
    public static final String GETLASTMESSAGES_RES = "getLastMessages_res";
    public static final String GETLASTMESSAGES = "getLastMessages";

    private static final String TAG = "UpTVSocket";
    private static final String SOCKET_URI = "http://uptv.example:5221";

    private static final String[] TRANSPORTS = new String[]{"websocket"};

    private static Socket instance;

    public static Socket getInstance()
    {
        if (instance == null)
        {
            try
            {
                IO.Options opts = new IO.Options();

                opts.transports = TRANSPORTS;
                instance = IO.socket(SOCKET_URI, opts);
            }
            catch (URISyntaxException e)
            {
                // If the URI is bad, the error is logged and instance stays null. This call then
                // returns null, and the next call tries to build the client again.
                Log.e(TAG, e.toString());
            }
        }

        return instance;
    }
}
