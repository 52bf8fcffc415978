/*
 * Callback contract that receives the result of a date-time query as a UptvBddInfo.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onDateTime extends onUptvResponse
{
    void onGetDateTime(UptvBddInfo uptvBddInfo);
}
