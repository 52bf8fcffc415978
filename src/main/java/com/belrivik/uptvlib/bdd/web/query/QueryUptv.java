/*
 * Base AsyncTask for the query classes here. Subclasses set the listener and UptvWebBdd in their
 * constructors, run one call in doInBackground, and cast the listener in onPostExecute. Login and
 * register queries call saveToken first.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.os.AsyncTask;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryUptv extends AsyncTask<Object, Void, UptvBddInfo>
{
    /**
     * Typed as the base onUptvResponse so one field serves every subclass. Each subclass casts it
     * to the interface it needs.
     */
    public onUptvResponse    listener;
    public UptvWebBdd        uptvWebBdd;

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // doit etre surchargée dans la classe fille
        try {
            // The default throws and catches at once, so a subclass that does not override
            // doInBackground delivers null instead of crashing.
            throw new Exception("La méthode doInBackGround doit etre surchargée dans la classe fille !!");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
    }

    public void saveToken(UptvBddInfo result){
        try {
            // Save the User Token
            if (result != null){
                // The token is stored only when it is non-empty. A null token makes length()
                // throw, and the catch below prints it.
                if(result.getToken().length() > 0)
                    uptvWebBdd.setUserToken(result.getToken());
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
