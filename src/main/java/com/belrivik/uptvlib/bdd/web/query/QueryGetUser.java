/*
 * Fetches a user's information from one String argument on a background thread. It passes the
 * UptvBddInfo result, or null if the call throws, to a listener that must implement onLogin.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

/**
 * QueryGetUser , récupération des infos du user
 */
public class QueryGetUser extends QueryUptv
{
    public QueryGetUser(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // params[0] must be the user String. The cast runs before the try, so a missing or wrong
        // argument throws instead of giving null.
        String user = (String) params[0];
        try {
            return uptvWebBdd.getUser(user);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        ((onLogin) listener).onGetUserFinish(result);
    }
}
