package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

/**
 * Uploads a user's avatar thumbnail. It shares the onAvatar listener with QueryPostAvatar.
 */
public class QueryPostAvatarThumbnail extends QueryUptv
{
    public QueryPostAvatarThumbnail(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // Expects the user id and then the thumbnail's data URL, both Strings.
        String userId = (String) params[0];
        String thumbnailDataUrl = (String) params[1];
        try {
            return uptvWebBdd.postUserAvatarThumbnail(userId, thumbnailDataUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This reports through onPostAvatarThumbnailFinish, so the listener can tell the thumbnail
     * result from the full avatar result.
     */
    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        ((onAvatar) listener).onPostAvatarThumbnailFinish(result);
    }
}
