/*
 * Uploads video files as a message in a thread on a background thread. The result, or null after
 * an exception, goes to the onMessage listener through onPostMessage.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;
import android.net.Uri;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

import java.util.ArrayList;

public class QueryPostMessageVideo extends QueryUptv
{
    public QueryPostMessageVideo(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // Expects the thread id String and then an ArrayList<Uri> of files.
        String threadId = (String) params[0];
        // This cast is unchecked. Erasure means only the list type is checked, not that each
        // element is a Uri.
        ArrayList<Uri> listFiles = (ArrayList<Uri>) params[1];
        try {
            return uptvWebBdd.postThreadMessageVideo(threadId, listFiles);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        // It reports through the same onPostMessage callback as the text and audio queries, so the
        // listener must implement onMessage.
        super.onPostExecute(result);
        ((onMessage) listener).onPostMessage(result);
    }
}
