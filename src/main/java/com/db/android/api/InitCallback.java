/*
 * Finishes SDK setup after the app status check. Success runs AdSystem.init(Context), and failure
 * does nothing, so cache setup is skipped.
 */
package com.db.android.api;

import com.db.android.api.callback.ApiCallback;

final class InitCallback extends ApiCallback {

	private AdSystem adSystem;

	InitCallback(AdSystem adSystem) {
		super();
		this.adSystem = adSystem;
	}

	@Override
	public final void onSuccess(String requestUrl, String responseString) {
		AdSystem.init(adSystem.context);
	}

	@Override
	public final void onFail(int errorCode, String errorMsg) {
	}
}
