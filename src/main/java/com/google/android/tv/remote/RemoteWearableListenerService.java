package com.google.android.tv.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

/**
 * Listens to the watch while the remote runs in the background. ClientListenerService handles
 * the watch's messages itself while it runs; a message that comes while it is not running starts
 * it, so that it reconnects to the saved TV and takes the watch's next keys.
 */
public class RemoteWearableListenerService extends Service implements MessageApi.MessageListener {

    private static final String TAG = "ATVRemote.Wearable";

    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        mGoogleApiClient.connect();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (!ClientListenerService.isRunning(this)) {
            Log.d(TAG, "Watch message while the remote is stopped, starting it: " + messageEvent);
            startService(new Intent(this, ClientListenerService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }
}
