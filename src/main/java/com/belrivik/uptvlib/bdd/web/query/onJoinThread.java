/*
 * Callback contract that receives the result of a join-thread request as a UptvBddInfo.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onJoinThread extends onUptvResponse
{
    void onJoinThread(UptvBddInfo uptvBddInfo);
}
