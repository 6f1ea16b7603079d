/*
 * Updates the stored ad's flags when a caller-driven media download ends.
 */
package com.db.android.api;

import android.content.Context;

import com.db.android.api.callback.ApiCallback;
import com.db.android.api.entity.InfoEntity;
import com.db.android.api.utils.Logger;

import java.io.File;

/**
 * Like VideoDownloadCallback, but it forwards success and failure to the caller's callback when
 * one is given.
 */
final class MediaDownloadCallback extends ApiCallback {

	private AdRequestManager manager;
	private InfoEntity entity;
	private Context context;
	private ApiCallback callback;

	MediaDownloadCallback(AdRequestManager manager, InfoEntity entity, Context context, ApiCallback callback) {
		super();
		this.entity = entity;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public final void onDownloadSuccess(String requestUrl, File file) {
		if (entity == null) {
			return;
		}
		Logger.d("download video or gif onSuccess" + ": id:" + entity.getAdId());
		// Marks the ad saved and no longer downloading, so the guard in downloadMediaWithCallback
		// skips it next time.
		entity.setIsSave(1);
		entity.setIsDownloading(0);
		AdInfoStore.getInstance(context).update(entity);
		if (callback != null) {
			callback.onDownloadSuccess(requestUrl, file);
		}
	}

	@Override
	public final void onFail(int errorCode, String errorMsg) {
		if (entity != null) {
			// On failure only the downloading flag is cleared; isSave keeps its value, unlike in
			// VideoDownloadCallback.
			entity.setIsDownloading(0);
			AdInfoStore.getInstance(context).update(entity);
		}
		if (callback != null) {
			callback.onFail(errorCode, errorMsg);
		}
		// The caller is told first, then the base onFail runs.
		super.onFail(errorCode, errorMsg);
	}

}
