package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

/**
 * Registers a new account. The listener must implement onRegister.
 */
public class QueryRegisterUser extends QueryUptv
{
    public QueryRegisterUser(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Expects six Strings: lastName, firstName, email, password, phone, birthday. Fewer than
     * six throws before the try is reached.
     */
    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // composition dans l'ordre de la liste !!!
        String lastName = (String) params[0];
        String firstName = (String) params[1];
        String email = (String) params[2];
        String password = (String) params[3];
        String phone = (String) params[4];
        String birthday = (String) params[5];
        try {
            return uptvWebBdd.registerUser(lastName, firstName, email, password, phone, birthday);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like QueryLoginUser, this saves the token of the new account before notifying the listener.
     */
    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        super.saveToken(result);
        ((onRegister) listener).onRegisterFinish(result);
    }
}
