package com.belrivik.uptv.interfaces;

import android.view.View;

import com.belrivik.uptvlib.bdd.web.content.Thread;

/**
 * Actions on a conversation row of the mailbox: open it or delete it.
 */
public interface OnMailBoxListener {
    void onConversationSelect(Thread conversation, View view);
    void onConversationSuppr(Thread conversation, View view);
}
