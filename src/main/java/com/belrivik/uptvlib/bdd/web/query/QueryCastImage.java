/*
 * Passes a cast id and a list of pictures to UptvWebBdd.postCastImage and hands the returned
 * UptvBddInfo to the listener's onImageInCloud.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

import java.util.ArrayList;

public class QueryCastImage extends QueryUptv{


	




	/**
	 * p_listener must implement onCastImage, or the cast in onPostExecute throws
	 * ClassCastException.
	 */
	public QueryCastImage(onUptvResponse p_listener,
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

		String castId= (String) p_params[0];
		// p_params[1] is passed on as a raw, unchecked ArrayList. p_params[0] must be a String
		// cast id.
		ArrayList pictures= (ArrayList) p_params[1];

		// On any exception the stack trace is printed and the method falls through to return null,
		// so the listener gets null.
		try {
			return uptvWebBdd.postCastImage(castId,pictures);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(UptvBddInfo result) {
		super.onPostExecute(result);
		((onCastImage)listener).onImageInCloud(result);

	}
}
