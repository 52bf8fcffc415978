/*
 * Callbacks that receive UptvBddInfo results for posting a message, fetching new messages and
 * fetching one conversation's messages.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onMessage extends onUptvResponse
{
    void onPostMessage(UptvBddInfo uptvBddInfo);
    void onGetNewMessages(UptvBddInfo uptvBddInfo);
    void onGetMessagesConversation(UptvBddInfo uptvBddInfo);
}
