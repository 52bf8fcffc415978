/*
 * Callbacks that receive UptvBddInfo results for joining, leaving or declining a friend, searching
 * for friends and listing the user's own friends.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onFriends extends onUptvResponse
{
    void onJoinFriend(UptvBddInfo uptvBddInfo);
    void onLeaveFriend(UptvBddInfo uptvBddInfo);
    void onDeclineFriend(UptvBddInfo uptvBddInfo);
    void onGetSearchFriends(UptvBddInfo uptvBddInfo);
    void onGetMyFriends(UptvBddInfo uptvBddInfo);
}
