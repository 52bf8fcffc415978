/*
 * Callbacks that receive UptvBddInfo results for one programme's details and for the full list of
 * programmes.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onProgramme extends onUptvResponse
{
    void onGetDetailsProgramme(UptvBddInfo uptvBddInfo);

    void onGetAllProgramme(UptvBddInfo uptvBddInfo);
}
