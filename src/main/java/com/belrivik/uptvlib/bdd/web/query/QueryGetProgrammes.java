package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

/**
 * Loads all programmes between two dates. The listener must implement onProgramme.
 */
public class QueryGetProgrammes extends QueryUptv
{
    public QueryGetProgrammes(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // Expects two Strings in order: the start, then the stop. Both are cast before the
        // try.
        String start = (String) params[0];
        String stop = (String) params[1];
        try {
            return uptvWebBdd.getAllProgrammes(start, stop);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The listener receives null when getAllProgrammes threw.
     */
    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        ((onProgramme) listener).onGetAllProgramme(result);
    }
}
