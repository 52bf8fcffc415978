/*
 * Calls UptvWebBdd.getAllConversation with an isFull string and an optional date, then hands the
 * UptvBddInfo to the listener's onGetAllConversation.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryGetConversations extends QueryUptv{


	



	/**
	 * p_listener must implement onConversation, because onPostExecute casts it.
	 */
	public QueryGetConversations(onUptvResponse p_listener,
			Context p_context) {
		super();
		listener=p_listener;
		uptvWebBdd=new UptvWebBdd(p_context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected UptvBddInfo doInBackground(Object... p_params) {

        // Both parameters are optional: isFull defaults to "false" and date to null. date is read
        // only when isFull is also given.
        String isFull="false";
        String date=null;
        if(p_params.length>0) {
            // Each given parameter must be a String, or the cast throws before the web call is
            // made.
            isFull = (String) p_params[0];
            if(p_params.length>1)
            date = (String) p_params[1];
        }

		// A thrown exception is printed and null is returned for the listener.
		try {
			return uptvWebBdd.getAllConversation(isFull,date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(UptvBddInfo result) {
		super.onPostExecute(result);
		((onConversation)listener).onGetAllConversation(result);

	}
}
