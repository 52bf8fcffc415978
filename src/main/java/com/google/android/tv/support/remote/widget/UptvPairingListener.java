/*
 * Lets PairingFragment report the entered PIN or a cancellation.
 */
package com.google.android.tv.support.remote.widget;

public interface UptvPairingListener {

    void onPairingCompleted(String pin);
    void onPairingCancelled();

}
