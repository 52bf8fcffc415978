package com.belrivik.uptv.interfaces;

import android.view.View;

import com.belrivik.uptvlib.bdd.web.content.Friend;

/**
 * Actions on a friend row: select, remove, and accept or decline a waiting request.
 */
public interface OnFriendListener {
    void onFriendSelect(Friend friend, View view);
    void onFriendSuppr(Friend friend, View view);
    void onFriendAccept(Friend friend, View view);
    void onFriendDecline(Friend friend, View view);
}
