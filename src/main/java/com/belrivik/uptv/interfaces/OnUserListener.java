package com.belrivik.uptv.interfaces;

import android.view.View;

import com.belrivik.uptvlib.bdd.web.content.User;

/**
 * A tap on a user row (user search).
 */
public interface OnUserListener {
    void onUserSelect(User user, View view);
}
