package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;
import android.net.Uri;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

import java.util.ArrayList;

/**
 * Posts a message with optional attached files to a thread. The listener must implement onMessage.
 */
public class QueryPostMessage extends QueryUptv
{
    public QueryPostMessage(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // Expects three Strings (thread id, message, isDiapo) and then an ArrayList<Uri> of files.
        String threadId = (String) params[0];
        String message = (String) params[1];
        String isDiapo = (String) params[2];
        // This cast is unchecked. Generic element types are erased, so non-Uri entries are only
        // caught later.
        ArrayList<Uri> listFiles = (ArrayList<Uri>) params[3];
        try {
            return uptvWebBdd.postThreadMessage(threadId, message, isDiapo ,listFiles);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The listener receives null if the post threw.
     */
    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        ((onMessage) listener).onPostMessage(result);
    }
}
