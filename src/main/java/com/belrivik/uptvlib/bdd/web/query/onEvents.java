/*
 * Callbacks that receive UptvBddInfo results for joining, leaving or declining an event, listing
 * all events and fetching new comments, with one method for each request kind.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onEvents extends onUptvResponse
{
    void onJoinEvent(UptvBddInfo uptvBddInfo);
    void onLeaveEvent(UptvBddInfo uptvBddInfo);
    void onDeclineEvent(UptvBddInfo uptvBddInfo);
    void onGetAllEvents(UptvBddInfo uptvBddInfo);
    void onGetNewComments(UptvBddInfo uptvBddInfo);
}
