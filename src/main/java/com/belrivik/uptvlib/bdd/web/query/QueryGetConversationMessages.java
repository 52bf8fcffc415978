/*
 * Passes a conversation id and an optional nextPageUrl to UptvWebBdd.getMessagesConversation and
 * hands the UptvBddInfo to the listener's onGetMessagesConversation.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryGetConversationMessages extends QueryUptv{


	





	/**
	 * p_listener must implement onMessage, the type used in onPostExecute's cast.
	 */
	public QueryGetConversationMessages(onUptvResponse p_listener,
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
		String id=(String) p_params[0];
		// The second parameter is optional. Without it, nextPageUrl stays null and is passed on as null.
		String nextPageUrl= null;
		if(p_params.length>1)
			nextPageUrl= (String) p_params[1];
		// Any exception is printed and null goes to the listener, so its handler must accept a
		// null result.
		try {
			return uptvWebBdd.getMessagesConversation(id,nextPageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(UptvBddInfo result) {
		super.onPostExecute(result);
		((onMessage)listener).onGetMessagesConversation(result);

	}


}
