/*
 * Receives the outcome of ImageCache.display: the bitmap that was shown with its URL, or a
 * failure.
 */
package com.db.android.api.bitmap.core;

import android.graphics.Bitmap;

/**
 * ImageCache显示图片的结果回调
 */
public interface ImageLoadCallback {

	void onBitmapLoaded(Bitmap bitmap, String url);

	void onLoadFailed();
}
