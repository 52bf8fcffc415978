/*
 * Callbacks that receive UptvBddInfo results for posting an event and for adding guests to it.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onEvent extends onUptvResponse
{
    void onPostEvent(UptvBddInfo uptvBddInfo);
    void onAddEventGuests(UptvBddInfo uptvBddInfo);
}
