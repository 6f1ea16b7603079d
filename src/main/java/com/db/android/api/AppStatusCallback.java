/*
 * Logs how long the app status request took and stores the server's next check time before passing
 * the result on.
 */
package com.db.android.api;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.db.android.api.callback.ApiCallback;
import com.db.android.api.utils.Logger;

import org.json.JSONObject;

final class AppStatusCallback extends ApiCallback {

	private AdRequestManager manager;
	private long startTime;
	private SharedPreferences preferences;
	private ApiCallback callback;

	AppStatusCallback(AdRequestManager manager, long startTime, SharedPreferences preferences, ApiCallback callback) {
		this.startTime = startTime;
		this.preferences = preferences;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(String requestUrl, String responseString) {
		Logger.d("ctime getAjax:" + (System.currentTimeMillis() - startTime));
		// An empty body ends here without calling the caller's callback at all.
		if (TextUtils.isEmpty(responseString)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(responseString);
			int code = object.optInt("code");
			String msg = object.optString("msg");
			// Stored whatever the code. A missing nextTime writes 0, which lets the next
			// fetchAppStatus call send a request.
			preferences.edit().putLong("dbtime", object.optLong("nextTime")).commit();
			if (code == 0) {
				callback.onSuccess(requestUrl, responseString);
			} else {
				callback.onFail(code, msg);
			}
		} catch (Exception e) {
			// A body that is not JSON reports code 1 with an empty message.
			callback.onFail(1, "");
			e.printStackTrace();
		}
		Logger.d("getAppStatus success" + responseString);
	}

	@Override
	public final void onFail(int errorCode, String errorMsg) {
		Logger.d("ctime getAjax:" + (System.currentTimeMillis() - startTime));
		callback.onFail(errorCode, errorMsg);
		Logger.d("getAppStatus fail" + "code:" + errorCode + "," + "msg:" + errorMsg);

	}
}
