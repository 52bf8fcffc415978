/*
 * Leaves an event by its id on a background thread. It reports through onEvents.onLeaveEvent with
 * the result, or with null if the call threw.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryPostEventLeave extends QueryUptv
{
    public QueryPostEventLeave(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // params[0] is cast to String outside the try, so a wrong or missing argument throws
        // instead of yielding null.
        String eventId = (String) params[0];
        try {
            return uptvWebBdd.postEventLeave(eventId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        // Shares the onEvents listener with the join and decline queries. Only the callback method
        // differs.
        super.onPostExecute(result);
        ((onEvents) listener).onLeaveEvent(result);
    }
}
