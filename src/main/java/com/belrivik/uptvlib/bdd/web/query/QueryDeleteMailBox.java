/*
 * Passes an id to UptvWebBdd.deleteThread and hands the returned UptvBddInfo to the listener's
 * onDeleteConversation.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryDeleteMailBox extends QueryUptv{




	


	/**
	 * p_listener must implement onConversation, the type onPostExecute casts it to.
	 */
	public QueryDeleteMailBox(onUptvResponse p_listener,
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

		String id= (String) p_params[0];
		// p_params[0] must be a String; a failed call yields null for the listener.
		try {
			return uptvWebBdd.deleteThread(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(UptvBddInfo result) {
		super.onPostExecute(result);
		((onConversation)listener).onDeleteConversation(result);

	}


}
