package com.belrivik.uptv.interfaces;

import android.view.View;

import com.belrivik.uptvlib.bdd.web.content.Event;

/**
 * Actions on an event row: open its comments, leave it, and accept or decline an invitation.
 */
public interface OnEventListener {
    void onEventSelect(Event event, View view);
    void onEventSuppr(Event event, View view);
    void onEventAccept(Event event, View view);
    void onEventDecline(Event event, View view);
}
