// Stand-in for the Android-TV remote protocol library: discovery of the stand-in TVs named in a setting.
package com.google.android.tv.support.remote.discovery;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.tv.support.remote.core.StandInTv;

/**
 * Finds the TVs of {@link StandInTv#all()}. Every callback is posted on the Handler given to
 * startDiscovery.
 */
public class Discoverer {

    private DiscoveryListener mListener;
    private Handler mHandler;

    public Discoverer(Context context) {
    }

    public void startDiscovery(final DiscoveryListener listener, Handler handler) {
        stopDiscovery();
        mListener = listener;
        mHandler = handler;
        Log.i(StandInTv.TAG, "discovery started");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != listener) {
                    return;
                }
                listener.onDiscoveryStarted();
                for (StandInTv tv : StandInTv.all()) {
                    // Stopped from one of the callbacks: the rest is not reported.
                    if (mListener != listener) {
                        return;
                    }
                    listener.onDeviceFound(tv.getInfo());
                }
            }
        });
    }

    public void stopDiscovery() {
        final DiscoveryListener listener = mListener;
        if (listener == null) {
            return;
        }
        mListener = null;
        Log.i(StandInTv.TAG, "discovery stopped");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDiscoveryStopped();
            }
        });
    }

    public void destroy() {
        stopDiscovery();
    }

    public static abstract class DiscoveryListener {

        public void onDiscoveryStarted() {
        }

        public void onDiscoveryStopped() {
        }

        public void onStartDiscoveryFailed(int error) {
        }

        public void onDeviceFound(DeviceInfo info) {
        }

        public void onDeviceLost(DeviceInfo info) {
        }
    }
}
