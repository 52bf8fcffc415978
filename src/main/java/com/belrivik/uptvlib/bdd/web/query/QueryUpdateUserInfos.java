/*
 * Updates a user's first and last name on a background thread. It reports the result, or null if
 * the call threw, to a listener that must implement onUpdateUserInfos.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryUpdateUserInfos extends QueryUptv
{
    public QueryUpdateUserInfos(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // Expects three Strings in order: user id, first name, last name. They are cast outside the
        // try.
        String userId = (String) params[0];
        String firstName = (String) params[1];
        String lastName = (String) params[2];
        try {
            // Arguments go to updateUserInfos in the order user id, first name, last name. This is
            // the reverse name order from QueryRegisterUser, which takes the last name first.
            return uptvWebBdd.updateUserInfos(userId, firstName, lastName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        // Called on the main thread. A listener without onUpdateUserInfos makes this cast throw
        // ClassCastException.
        super.onPostExecute(result);
        ((onUpdateUserInfos) listener).onUpdateUserInfosFinish(result);
    }
}
