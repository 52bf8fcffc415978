/*
 * Creates a conversation from a JSONObject that describes it, on a background thread. It hands the
 * result to an onConversation listener through onNewConversation.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

import org.json.JSONObject;

/**
 * QueryPostThread , on envoye un json avec plusieurs informations dedans. pour la creation d'une
 * conversation.
 */
public class QueryPostThread extends QueryUptv
{
    public QueryPostThread(onUptvResponse onResult, Context context){
        listener = onResult;
        uptvWebBdd = new UptvWebBdd(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UptvBddInfo doInBackground(Object... params) {
        // params[0] must be a JSONObject. The caller builds the conversation fields, and newThread
        // receives them as one object.
        JSONObject jsonConversation = (JSONObject) params[0];
        try {
            // Any exception is printed and replaced by null, and the listener receives that null
            // as the result.
            return uptvWebBdd.newThread(jsonConversation);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UptvBddInfo result) {
        super.onPostExecute(result);
        ((onConversation) listener).onNewConversation(result);
    }
}
