/*
 * Posts a comment on an event in the background and delivers the result to an onComment listener
 * on the main thread.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryPostEventComment extends QueryUptv
{
    public QueryPostEventComment(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // Expects the event id and then the comment text, both Strings.
        String eventId = (String) params[0];
        String comment = (String) params[1];
        // A failure inside postEventComment is printed and yields null, so it never reaches the
        // caller.
        try {
            return uptvWebBdd.postEventComment(eventId, comment);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        // onPostExecute runs on the main thread, so onPostComment may update the UI. The result is
        // null when the request threw.
        super.onPostExecute(result);
        ((onComment) listener).onPostComment(result);
    }
}
