/*
 * Removes a friend by id through deleteFriend on a background thread. It reports the outcome to an
 * onFriends listener through onDeclineFriend.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryPostFriendDecline extends QueryUptv
{
    public QueryPostFriendDecline(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // params[0] must be the friend id String. It is cast before the try, so a wrong type is
        // not turned into null.
        String friendId = (String) params[0];
        try {
            return uptvWebBdd.deleteFriend(friendId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        // A null result means deleteFriend threw. The listener is called in either case.
        super.onPostExecute(result);
        ((onFriends) listener).onDeclineFriend(result);
    }
}
