/*
 * Uploads audio files as a message in a thread on a background thread. It reports back through
 * onMessage.onPostMessage, the same callback the text and video message queries use.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;
import android.net.Uri;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

import java.util.ArrayList;

public class QueryPostMessageAudio extends QueryUptv
{
    public QueryPostMessageAudio(onUptvResponse onResult, Context context){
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
        // This cast is unchecked. Generic types are erased, so only the ArrayList type is checked
        // here, and a non-Uri entry fails later when it is read.
        ArrayList<Uri> listFiles = (ArrayList<Uri>) params[1];
        try {
            return uptvWebBdd.postThreadMessageAudio(threadId, listFiles);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        // Text, audio and video posts all share onPostMessage, so the callback name alone does not
        // show which kind was posted.
        super.onPostExecute(result);
        ((onMessage) listener).onPostMessage(result);
    }
}
