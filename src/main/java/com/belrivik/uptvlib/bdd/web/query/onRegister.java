/*
 * Callback contract that receives the result of a registration request as a UptvBddInfo.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onRegister extends onUptvResponse
{
    void onRegisterFinish(UptvBddInfo uptvBddInfo);
}
