package com.belrivik.uptv.interfaces;

import android.view.View;

import com.belrivik.uptvlib.bdd.web.content.Message;

/**
 * Taps on a message row of a conversation or of an event's comments.
 */
public interface OnMessageListener {
    void onMessageSelect(Message message, View view);
    void onBtnQuizzClick(Message message, View view);
}
