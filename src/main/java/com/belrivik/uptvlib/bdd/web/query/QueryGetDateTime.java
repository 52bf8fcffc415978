/*
 * Calls UptvWebBdd.getDateTime, ignoring any parameters, and hands the UptvBddInfo to the
 * listener's onGetDateTime.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryGetDateTime extends QueryUptv{


	

	
	

	/**
	 * p_listener must implement onDateTime, the type onPostExecute casts it to.
	 */
	public QueryGetDateTime(onUptvResponse p_listener,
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



		// An exception is printed and null is passed on instead of a result.
		try {
			return uptvWebBdd.getDateTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(UptvBddInfo result) {
		super.onPostExecute(result);
		((onDateTime)listener).onGetDateTime(result);

	}
}
