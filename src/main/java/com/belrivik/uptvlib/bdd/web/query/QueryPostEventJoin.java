/*
 * Joins an event by its id on a background thread. The outcome goes to onEvents.onJoinEvent, and
 * it is null if postEventJoin threw.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryPostEventJoin extends QueryUptv
{
    public QueryPostEventJoin(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // The event id String is read from params[0] before the try, so a bad argument throws
        // instead of returning null.
        String eventId = (String) params[0];
        try {
            return uptvWebBdd.postEventJoin(eventId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        // Runs on the main thread after doInBackground. The listener must implement onEvents, the
        // same interface used for declining and leaving.
        super.onPostExecute(result);
        ((onEvents) listener).onJoinEvent(result);
    }
}
