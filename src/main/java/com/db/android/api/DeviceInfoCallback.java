/*
 * Sets the device-info-uploaded flag once the upload reply parses as JSON.
 */
package com.db.android.api;

import android.text.TextUtils;

import com.db.android.api.callback.ApiCallback;
import com.db.android.api.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfoCallback extends ApiCallback {

	private DeviceInfoTask task;

	DeviceInfoCallback(DeviceInfoTask task) {
		this.task = task;
	}

	@Override
	public final void onSuccess(String requestUrl, String responseString) {
		if (TextUtils.isEmpty(responseString)) {
			return;
		}
		try {
			// Only validates the body; DataCheckCallback has already sent non-zero codes to
			// onFail.
			new JSONObject(responseString);
			task.preferences.edit().putBoolean("isUploadDeviceInfos", true).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d("postDeviceInfo success" + responseString);
	}

	/**
	 * Only logs, leaving the flag false so the upload runs again on the next init.
	 */
	@Override
	public final void onFail(int errorCode, String errorMsg) {
		Logger.d("postDeviceInfo fail" + "code:" + errorCode + "," + "msg:" + errorMsg);

	}
}
