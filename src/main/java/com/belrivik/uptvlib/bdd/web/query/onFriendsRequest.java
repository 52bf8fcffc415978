/*
 * Callback contract that receives the result of a friend-requests query as a UptvBddInfo.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onFriendsRequest extends onUptvResponse
{
    void onGetFriendsRequest(UptvBddInfo uptvBddInfo);
}
