/*
 * Sends a friend request described by a JSONObject on a background thread. It reports the result,
 * or null on failure, to an onFriends listener through onJoinFriend.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

import org.json.JSONObject;

public class QueryPostFriendJoin extends QueryUptv
{
    public QueryPostFriendJoin(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // The friend data arrives as a single JSONObject in params[0], not as separate Strings,
        // and goes straight to postFriendJoin.
        JSONObject jsonFriend = (JSONObject) params[0];
        try {
            return uptvWebBdd.postFriendJoin(jsonFriend);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        ((onFriends) listener).onJoinFriend(result);
    }
}
