/*
 * Discards request results where the caller does not need the reply; both overrides just call the
 * ApiCallback defaults.
 */
package com.db.android.api;

import com.db.android.api.callback.ApiCallback;

import java.io.File;

final class EmptyCallback extends ApiCallback {

	@Override
	public final void onDownloadSuccess(String requestUrl, File file) {
		super.onDownloadSuccess(requestUrl, file);
	}

	@Override
	public final void onFail(int errorCode, String errorMsg) {
		super.onFail(errorCode, errorMsg);
	}

}
