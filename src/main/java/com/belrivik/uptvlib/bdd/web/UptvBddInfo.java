/*
 * Reads fields of a JSON response object. The string and boolean getters return "" or false
 * instead of throwing, while the array and object getters pass JSONException on to the caller.
 */
package com.belrivik.uptvlib.bdd.web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a {@link JSONObject} result of a request.
 */
public class UptvBddInfo {

	static final String KEY_SUCCESS = "success";
	static final String KEY_TOKEN = "token";
	static final String KEY_MSG = "msg";
	static final String KEY_MESSAGE = "message";

	private JSONObject result; // the result of the request

	public UptvBddInfo(JSONObject result) {
		this.result = result;
	}

	public String getToken() {
		try {
			return result.getString(KEY_TOKEN);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Prefers "message" over "msg" when both are present, and returns "" when neither is.
	 */
	public String getMessage() {

		try {
			if (this.result.has(UptvBddInfo.KEY_MESSAGE)) {
				return result.getString(UptvBddInfo.KEY_MESSAGE);
			}
			if (this.result.has(UptvBddInfo.KEY_MSG)) {
				return result.getString(UptvBddInfo.KEY_MSG);
			}
			return "";
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	public boolean isSuccess() {
		try {
			if (this.result.has(UptvBddInfo.KEY_SUCCESS)) {
				// getString renders a JSON boolean true as "true", so both true and "true" count
				// as success; any other value, such as "1", gives false.
				return result.getString(UptvBddInfo.KEY_SUCCESS).equals("true");
			}
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A missing key gives "" after printing the stack trace, so a caller can't tell it apart from
	 * a value that is really empty.
	 */
	public String getValue(String key) {
		try {
			return result.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		return result.getJSONArray(key);
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		return result.getJSONObject(key);
	}

	public boolean hasKey(String key) {
		return result.has(key);
	}
}
