/*
 * Logs a user in with a login and password on a background thread. It stores any returned token
 * through QueryUptv.saveToken, then hands the result to an onLogin listener.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryLoginUser extends QueryUptv
{
    public QueryLoginUser(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // Expects the login and then the password as Strings. Both casts run outside the try.
        String login = (String) params[0];
        String password = (String) params[1];
        try {
            return uptvWebBdd.loginUser(login, password);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        // The token is saved before onLoginFinish runs, so it is already stored when the listener
        // is called. A null result skips the save but still reaches the listener.
        super.onPostExecute(result);
        // La sauvegarde du token
        super.saveToken(result);
        ((onLogin) listener).onLoginFinish(result);
    }
}
