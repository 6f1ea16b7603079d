/*
 * Turns a GET reply into a result. Code 0 passes the body on, and any other code fails with that
 * code and message.
 */
package com.db.android.api;

import android.text.TextUtils;

import com.db.android.api.callback.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class CodeCheckCallback extends ApiCallback {

	private AdRequestManager manager;
	private ApiCallback delegate;

	CodeCheckCallback(AdRequestManager manager, ApiCallback delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void onSuccess(String requestUrl, String responseString) {
		// An empty body is bad JSON too.
		if (TextUtils.isEmpty(responseString)) {
			delegate.onFail(10002, "JSON_ERROR");
			return;
		}
		try {
			JSONObject json = new JSONObject(responseString);
			// optInt gives 0 when code is missing, so a JSON body without it counts as success.
			int code = json.optInt("code");
			String msg = json.optString("msg");
			if (code == 0) {
				delegate.onSuccess(requestUrl, responseString);
			} else {
				delegate.onFail(code, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			delegate.onFail(10002, "JSON_ERROR");
		}
	}

	@Override
	public final void onFail(int errorCode, String errorMsg) {
		// Every transport failure is reported as 10002, dropping the original code but keeping its
		// message.
		delegate.onFail(10002, errorMsg);
	}
}
