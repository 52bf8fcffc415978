/*
 * Callbacks that receive UptvBddInfo results for posting a comment and for fetching an event's
 * comments.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onComment extends onUptvResponse
{
    void onPostComment(UptvBddInfo uptvBddInfo);
    void onGetEventComments(UptvBddInfo uptvBddInfo);
}
