package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

/**
 * Loads the new comments since a date on a background thread and reports them to a listener that
 * must implement onEvents.
 */
public class QueryGetNewComments extends QueryUptv
{
    public QueryGetNewComments(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // params[0] must be the date String. This cast runs before the try, so a wrong
        // argument is not turned into null.
        String date = (String) params[0];
        try {
            return uptvWebBdd.getNewComments(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * result is null whenever the request threw an exception.
     */
    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        ((onEvents) listener).onGetNewComments(result);
    }
}
