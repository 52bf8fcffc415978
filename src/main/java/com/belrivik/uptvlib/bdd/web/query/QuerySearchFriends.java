/*
 * Searches for friends by a terms String on a background thread. It passes the found UptvBddInfo,
 * or null, to an onFriends listener through onGetSearchFriends.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QuerySearchFriends extends QueryUptv
{
    public QuerySearchFriends(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // Starts as null and stays null if anything in the try throws.
        UptvBddInfo bddInfo = null;
        try {
            // Unlike the other queries, this cast is inside the try. A non-String or missing term
            // therefore gives a null result instead of stopping the task with an exception.
            String terms = (String) params[0];
            bddInfo = uptvWebBdd.getSearchFriends(terms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bddInfo;
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        ((onFriends) listener).onGetSearchFriends(result);
    }
}
