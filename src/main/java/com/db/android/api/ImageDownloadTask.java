package com.db.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.db.android.api.bitmap.core.ImageCache;
import com.db.android.api.bitmap.download.ImageDownloader;
import com.db.android.api.entity.InfoEntity;
import com.db.android.api.utils.Logger;

/**
 * Makes sure one image is in the cache and records the outcome in the entity's isSave flag.
 */
final class ImageDownloadTask implements Runnable {

	private String url;
	private InfoEntity entity;
	private Context context;
	private ImageLoader loader;

	ImageDownloadTask(ImageLoader loader, String url, InfoEntity entity, Context context) {
		this.loader = loader;
		this.url = url;
		this.entity = entity;
		this.context = context;
	}

	@Override
	public final void run() {
		ImageCache cache = loader.cache;
		Bitmap imageBitmap = cache.getBitmap(url);
		// ImageLoader.downloadImages sets the flag to 1 before the tasks start. A task only clears
		// it, when the network download returns no bytes, so one failed image keeps the ad unsaved.
		if (imageBitmap == null) {
			Logger.d("download from net");
			ImageDownloader imageDownloader = new ImageDownloader();
			byte[] btArray = imageDownloader.download(url, null);
			if (btArray != null && btArray.length > 0) {
				// Bytes are stored through the static cache instance, keyed by URL, so a later
				// getBitmap(url) finds them.
				ImageCache.instance.put(url, btArray);
				AdInfoStore.getInstance(context).update(entity);
			} else {
				entity.setIsSave(0);
				AdInfoStore.getInstance(context).update(entity);
			}
		} else {
			AdInfoStore.getInstance(context).update(entity);
		}
	}
}
