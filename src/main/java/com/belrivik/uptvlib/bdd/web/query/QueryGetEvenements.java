/*
 * Calls UptvWebBdd.getAllEvents, ignoring any parameters, and hands the UptvBddInfo to the
 * listener's onGetAllEvents.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryGetEvenements extends QueryUptv{


	

	
	

	/**
	 * p_listener must implement onEvents, since onPostExecute casts it.
	 */
	public QueryGetEvenements(onUptvResponse p_listener,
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



		// An exception is printed and null is returned, which the listener then receives.
		try {
			return uptvWebBdd.getAllEvents();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(UptvBddInfo result) {
		super.onPostExecute(result);
		((onEvents)listener).onGetAllEvents(result);
	}
}
