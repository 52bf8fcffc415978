/*
 * Runs an HTTP HEAD request off the main thread against the first address given to execute(),
 * then, back on the main thread, hands the listener that same address when the answer is 2xx and
 * null in every other case. The listener is fixed at construction and called exactly once per run.
 */
package com.belrivik.uptvlib.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that a live stream answers (HTTP 2xx to a HEAD request), then gives the listener its
 * address, or null.
 */
public class TestUrlLiveValide extends AsyncTask<String, Void, String> {

    private static final int TIMEOUT_MS = 5000;
    private final onUrlLiveValide listener;

    public TestUrlLiveValide(onUrlLiveValide listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Only codes 200 to 299 count: 204 gives the address back, while 404 or 500 give null.
            return code >= 200 && code < 300 ? urls[0] : null;
        } catch (IOException | ClassCastException e) {
            // A malformed address, a timeout, or a scheme whose connection is not an
            // HttpURLConnection (the cast fails) ends here with null, after DUtils.caveman gets
            // the address and the exception.
            DUtils.caveman("Live " + urls[0] + " : " + e);
            return null;
        } finally {
            // The finally block releases the connection whichever way the request ended.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String url) {
        // onPostExecute runs on the main thread, so the listener may update views directly.
        listener.urlLiveValide(url);
    }
}
