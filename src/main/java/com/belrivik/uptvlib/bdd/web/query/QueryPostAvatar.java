package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

/**
 * Uploads a user's avatar. The listener must implement onAvatar.
 */
public class QueryPostAvatar extends QueryUptv
{
    public QueryPostAvatar(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // Expects the user id and then the picture's data URL, both Strings and in that order.
        String userId = (String) params[0];
        String imageDataUrl = (String) params[1];
        try {
            return uptvWebBdd.postUserAvatar(userId, imageDataUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This reports through onPostAvatarFinish. The thumbnail upload uses a separate callback.
     */
    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        ((onAvatar) listener).onPostAvatarFinish(result);
    }
}
