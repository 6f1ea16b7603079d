/*
 * Reports an image load: the URL, target view and bitmap on success, or an error code and message
 * on failure.
 */
package com.db.android.api.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载结果回调
 */
public interface ImageCallback {

	void onImageSuccess(String url, ImageView view, Bitmap bitmap);

	void onFail(int errorCode, String errorMsg);
}
