/*
 * Callbacks for the avatar and avatar thumbnail uploads made by QueryPostAvatar and
 * QueryPostAvatarThumbnail.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onAvatar extends onUptvResponse
{
    void onPostAvatarFinish(UptvBddInfo result);
    void onPostAvatarThumbnailFinish(UptvBddInfo result);
}
