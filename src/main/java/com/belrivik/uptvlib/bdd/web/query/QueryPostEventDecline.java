/*
 * Declines an event by its id on a background thread. It passes the result, or null after an
 * exception, to a listener that must implement onEvents.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryPostEventDecline extends QueryUptv
{
    public QueryPostEventDecline(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // params[0] must be the event id String. A wrong type throws ClassCastException outside
        // the try instead of giving null.
        String eventId = (String) params[0];
        try {
            return uptvWebBdd.postEventDecline(eventId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        // If the listener lacks onEvents, this cast throws on the main thread after the background
        // call has already finished.
        super.onPostExecute(result);
        ((onEvents) listener).onDeclineEvent(result);
    }
}
