/*
 * Callbacks that receive UptvBddInfo results, one when login finishes and one when fetching the
 * user finishes.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onLogin extends onUptvResponse
{
    void onLoginFinish(UptvBddInfo uptvBddInfo);
    void onGetUserFinish(UptvBddInfo uptvBddInfo);
}
