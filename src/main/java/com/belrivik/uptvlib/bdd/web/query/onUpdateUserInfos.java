/*
 * Callback contract that receives the result of a user-info update as a UptvBddInfo.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onUpdateUserInfos extends onUptvResponse
{
    void onUpdateUserInfosFinish(UptvBddInfo uptvBddInfo);
}
