/*
 * Callback contract that receives the result of a channel list query as a UptvBddInfo.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onChannel extends onUptvResponse
{
    void onGetChannels(UptvBddInfo uptvBddInfo);
}
