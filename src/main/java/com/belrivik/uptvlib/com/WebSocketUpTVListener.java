/*
 * OkHttp WebSocket listener that only logs each lifecycle event through DUtils.caveman. Binary
 * frames are logged as hex.
 */
package com.belrivik.uptvlib.com;

import com.belrivik.uptvlib.util.DUtils;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketUpTVListener extends WebSocketListener
{
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    @Override
    public void onOpen(WebSocket webSocket, Response response)
    {
        DUtils.caveman("onOpen : ");
    }

    @Override
    public void onMessage(WebSocket webSocket, String text)
    {
        DUtils.caveman("Receiving : " + text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes)
    {
        DUtils.caveman("Receiving bytes : " + bytes.hex());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason)
    {
        // Answers the peer's close handshake with status 1000 and no reason before logging the
        // code and reason that were received.
        webSocket.close(NORMAL_CLOSURE_STATUS, null);
        DUtils.caveman("Closing : " + code + " / " + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response)
    {
        // Logs only the throwable's message. The response argument is ignored.
        DUtils.caveman("Error : " + t.getMessage());
    }

}
