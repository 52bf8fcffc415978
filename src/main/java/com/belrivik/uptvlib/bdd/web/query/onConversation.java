/*
 * Callbacks that receive UptvBddInfo results for creating, listing and deleting conversations,
 * with one method for each kind of request.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onConversation extends onUptvResponse
{
    void onNewConversation(UptvBddInfo uptvBddInfo);
    void onGetAllConversation(UptvBddInfo uptvBddInfo);
    void onDeleteConversation(UptvBddInfo uptvBddInfo);
}
