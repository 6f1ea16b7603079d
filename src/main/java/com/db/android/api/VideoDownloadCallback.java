/*
 * Records the end of a downloadMedia download in AdInfoStore.
 */
package com.db.android.api;

import android.content.Context;

import com.db.android.api.callback.ApiCallback;
import com.db.android.api.entity.InfoEntity;
import com.db.android.api.utils.Logger;

import java.io.File;

final class VideoDownloadCallback extends ApiCallback {

	private AdRequestManager manager;
	private InfoEntity entity;
	private Context context;

	VideoDownloadCallback(AdRequestManager manager, InfoEntity entity, Context context) {
		super();
		this.entity = entity;
		this.context = context;
	}

	@Override
	public final void onDownloadSuccess(String requestUrl, File file) {
		if (entity == null) {
			return;
		}
		Logger.d("download video or gif onSuccess" + ": id:" + entity.getAdId());
		// A saved ad is skipped by the guard in downloadMedia from now on.
		entity.setIsSave(1);
		entity.setIsDownloading(0);
		AdInfoStore.getInstance(context).update(entity);
	}

	@Override
	public final void onFail(int errorCode, String errorMsg) {
		if (entity != null) {
			Logger.d("download video or gif fail: id:" + entity.getAdId());
			// Both flags are cleared, so the next downloadMedia call for this ad tries again.
			entity.setIsSave(0);
			entity.setIsDownloading(0);
			AdInfoStore.getInstance(context).update(entity);
		}
		// The base onFail still runs after the store is updated.
		super.onFail(errorCode, errorMsg);
	}

}
