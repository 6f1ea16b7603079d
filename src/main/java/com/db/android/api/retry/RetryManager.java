/*
 * Sends one GET to a URL again through HttpClient and only logs a failure with its code and
 * message. A success is ignored.
 */
package com.db.android.api.retry;

import android.content.Context;

import com.db.android.api.callback.ApiCallback;
import com.db.android.api.http.HttpClient;
import com.db.android.api.utils.Logger;

/**
 * 重新请求之前失败的地址
 */
public final class RetryManager {

	public static void retry(Context context, final String url) {
		HttpClient.getInstance(context).get(url, new ApiCallback() {
			@Override
			public void onFail(int errorCode, String errorMsg) {
				Logger.d("retry fail:" + url + ",code:" + errorCode + ",msg:" + errorMsg);
			}
		});
	}
}
