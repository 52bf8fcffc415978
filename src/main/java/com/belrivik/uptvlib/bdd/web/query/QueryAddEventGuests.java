/*
 * Passes an id and a JSONObject to UptvWebBdd.addEventGuests and hands the returned UptvBddInfo to
 * the listener's onAddEventGuests.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

import org.json.JSONObject;

public class QueryAddEventGuests extends QueryUptv{


	

	
	

	/**
	 * p_listener must implement onEvent, since onPostExecute casts it to that type.
	 */
	public QueryAddEventGuests(onUptvResponse p_listener,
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

		// p_params[0] must be a String and p_params[1] a JSONObject; a failed call is printed and
		// null reaches the listener.
		String id= (String) p_params[0];
		JSONObject json= (JSONObject) p_params[1];

		try {
			return uptvWebBdd.addEventGuests(id,json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	protected void onPostExecute(UptvBddInfo result) {
		super.onPostExecute(result);
		((onEvent)listener).onAddEventGuests(result);


	}
}
