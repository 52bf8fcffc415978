package com.belrivik.uptv.messaging;

import android.os.AsyncTask;
import android.util.Log;

import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.util.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a push notification to one user through the push server, in Firebase's send form:
 * {"to": uid, "notification": {"title", "body"}, "data": {"type", "id"}}.
 */
public class FCM_Notifier {

    private static final String TAG = "FCM_Notifier";

    /**
     * The push server's send address, on the UpTV server (the web API's host setting).
     */
    private static final String PUSH_URL = UptvWebBdd.getUrl() + "fcm/send";

    /**
     * Called on the UI thread: the post runs on a background thread, and a failure is only
     * logged.
     */
    public static void sendPush(final String toUid, String title, String body, String type, String id) {
        final JSONObject push = new JSONObject();
        try {
            push.put("to", toUid);
            push.put("notification", new JSONObject().put("title", title).put("body", body));
            push.put("data", new JSONObject().put("type", type).put("id", id));
        } catch (JSONException e) {
            Log.e(TAG, "sendPush", e);
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = JSONParser.postJSONFromUrl(PUSH_URL, push, null);
                if (!answer.optBoolean("success")) {
                    Log.w(TAG, "Push to " + toUid + " failed: " + answer.optString("message"));
                }
            }
        });
    }
}
