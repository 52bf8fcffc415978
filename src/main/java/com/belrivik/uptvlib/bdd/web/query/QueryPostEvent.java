/*
 * Posts a new event for a programme on a background thread. It reports the UptvBddInfo result, or
 * null when the call throws, to a listener that must implement onEvent.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryPostEvent extends QueryUptv
{
    public QueryPostEvent(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // Expects four Strings in this order: the programme id, the title, the alarm and the
        // alarm date.
        String programId = (String) params[0];
        String title = (String) params[1];
        String alarm = (String) params[2];
        String alarmDate = (String) params[3];
        // Any exception from postEvents is printed and becomes a null result, so onPostEvent must
        // accept null.
        try {
            return uptvWebBdd.postEvents(programId, title, alarm, alarmDate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        // The listener is cast to onEvent, in the singular, while the join, leave and decline
        // queries use onEvents. A listener without it fails here with a ClassCastException on the
        // main thread.
        super.onPostExecute(result);
        ((onEvent) listener).onPostEvent(result);
    }
}
