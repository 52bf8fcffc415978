package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

/**
 * Loads the messages posted after a date on a background thread. The listener must implement
 * onMessage.
 */
public class QueryGetNewMessages extends QueryUptv
{
    public QueryGetNewMessages(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // params[0] is a date String, cast outside the try, so a bad argument throws instead
        // of yielding null.
        String date = (String) params[0];
        try {
            return uptvWebBdd.getNewMessages(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null result means the request failed.
     */
    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        ((onMessage) listener).onGetNewMessages(result);
    }
}
