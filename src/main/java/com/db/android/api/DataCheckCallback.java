/*
 * Checks POST replies and maps errors to its own codes: 10003 for an empty or non-JSON body, 10002
 * with the server's message for any non-zero code, and 10001 for a transport failure.
 */
package com.db.android.api;

import android.text.TextUtils;

import com.db.android.api.callback.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class DataCheckCallback extends ApiCallback {

	private AdRequestManager manager;
	private ApiCallback delegate;

	DataCheckCallback(AdRequestManager manager, ApiCallback delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void onSuccess(String requestUrl, String responseString) {
		// An empty body is bad JSON too.
		if (TextUtils.isEmpty(responseString)) {
			delegate.onFail(10003, "JSON_ERROR");
			return;
		}
		try {
			JSONObject json = new JSONObject(responseString);
			// A missing code reads as 0 and counts as success.
			int code = json.optInt("code");
			String msg = json.optString("msg");
			if (code == 0) {
				delegate.onSuccess(requestUrl, responseString);
			} else {
				delegate.onFail(10002, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			delegate.onFail(10003, "JSON_ERROR");
		}
	}

	@Override
	public final void onFail(int errorCode, String errorMsg) {
		// The transport's own code is replaced by 10001, and the message is kept.
		delegate.onFail(10001, errorMsg);
	}
}
