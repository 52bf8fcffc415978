/*
 * Calls UptvWebBdd.getFriendsRequest, ignoring any parameters, and hands the UptvBddInfo to the
 * listener's onGetFriendsRequest.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryGetFriendsRequest extends QueryUptv{





	/**
	 * p_listener must implement onFriendsRequest, since onPostExecute casts it to that type.
	 */
	public QueryGetFriendsRequest(onUptvResponse p_listener,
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
			return uptvWebBdd.getFriendsRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(UptvBddInfo result) {
		super.onPostExecute(result);
		((onFriendsRequest)listener).onGetFriendsRequest(result);

	}
}
