/*
 * Passes a programme id to UptvWebBdd.getDetailProgramme and hands the returned UptvBddInfo to the
 * listener's onGetDetailsProgramme.
 */
package com.belrivik.uptvlib.bdd.web.query;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

public class QueryGetDetailsProgramme extends QueryUptv{



 

	/**
	 * p_listener must implement onProgramme, since onPostExecute casts it.
	 */
	public QueryGetDetailsProgramme(onUptvResponse p_listener,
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


        // p_params[0] must be a String id; a failure in the call is printed and yields null.
        String programId= (String) p_params[0];
		try {
			return uptvWebBdd.getDetailProgramme(programId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(UptvBddInfo result) {
		super.onPostExecute(result);

		((onProgramme)listener).onGetDetailsProgramme(result);

	}
}
