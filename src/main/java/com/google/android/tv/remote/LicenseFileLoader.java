/*
 * Reads the raw notice resource in 2048-char chunks on whatever thread runs it, then posts exactly
 * one Message to the given Handler. The message's what is a status code, and obj holds the full
 * text only on success. The Handler's thread then processes the result, so callers start this on a
 * separate Thread and create the Handler on the UI thread.
 */
package com.google.android.tv.remote;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belrivik.uptv.R;

import java.io.IOException;
import java.io.InputStreamReader;

class LicenseFileLoader implements Runnable {

    private static final String TAG = "LicenseActivity";

    public static final int STATUS_OK = 0;
    public static final int STATUS_READ_ERROR = 1;
    public static final int STATUS_EMPTY_FILE = 2;

    private final Handler mHandler;
    private final Resources mResources;

    public LicenseFileLoader(Handler handler, Resources resources) {
        mHandler = handler;
        mResources = resources;
    }

    @Override
    public void run() {
        StringBuilder buf = new StringBuilder(2048);
        InputStreamReader isr = null;
        int msgWhat = STATUS_OK;
        try {
            char[] data = new char[2048];
            int nChars;
            // No charset is given, so the platform default decodes the bytes.
            isr = new InputStreamReader(mResources.openRawResource(R.raw.notice));
            while (true) {
                nChars = isr.read(data);
                if (nChars < 0) break;
                buf.append(data, 0, nChars);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading license HTML file", e);
            msgWhat = STATUS_READ_ERROR;
        } finally {
            // A failure while closing is only printed and does not change the status.
            if (isr != null) try { isr.close(); } catch (Throwable e) { e.printStackTrace(); }
        }
        // Checked only after a clean read; a zero-length resource gives STATUS_EMPTY_FILE.
        if (msgWhat == STATUS_OK && TextUtils.isEmpty(buf)) {
            Log.e(TAG, "License HTML is empty");
            msgWhat = STATUS_EMPTY_FILE;
        }

        // Send a message back to the Activity on the UI listener thread.
        Message msg = mHandler.obtainMessage(msgWhat, null);
        // On either failure status, obj stays null.
        if (msgWhat == STATUS_OK)
            msg.obj = buf.toString();
        mHandler.sendMessage(msg);
    }
}
