/*
 * Passes a thread id and a JSONObject to UptvWebBdd.addThreadParticipants and hands the returned
 * UptvBddInfo to the listener's onJoinThread.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

import org.json.JSONObject;

public class QueryAddThreadParticipants extends QueryUptv{


	

	
	

	/**
	 * p_listener must implement onJoinThread, because onPostExecute casts it to that type.
	 */
	public QueryAddThreadParticipants(onUptvResponse p_listener,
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

		String threadId= (String) p_params[0];
		JSONObject json= (JSONObject) p_params[1];

		// Any exception is printed and replaced by null, which the listener then receives.
		try {
			return uptvWebBdd.addThreadParticipants(threadId,json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	protected void onPostExecute(UptvBddInfo result) {
		super.onPostExecute(result);
		((onJoinThread)listener).onJoinThread(result);


	}
}
