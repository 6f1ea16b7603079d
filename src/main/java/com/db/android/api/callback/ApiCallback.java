/*
 * Base class for request callbacks with empty default methods, so a caller overrides only the
 * results it handles. With HttpClient, the calls arrive on the request's worker thread.
 */
package com.db.android.api.callback;

import java.io.File;

/**
 * 网络请求回调, 子类只覆盖所需的方法
 */
public abstract class ApiCallback {

	public void onSuccess(String requestUrl, String responseString) {
	}

	public void onFail(int errorCode, String errorMsg) {
	}

	public void onDownloadSuccess(String requestUrl, File file) {
	}
}
