/*
 * Adapts image cache events to an ImageCallback for one requested URL and view.
 */
package com.db.android.api;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.db.android.api.bitmap.core.ImageLoadCallback;
import com.db.android.api.callback.ImageCallback;

final class ImageLoadListener implements ImageLoadCallback {

    private String url;
    private ImageCallback callback;
    private ImageLoader loader;
    private ImageView view;

    ImageLoadListener(ImageLoader loader, String url, ImageCallback callback, ImageView view) {
        this.url = url;
        this.callback = callback;
        this.view = view;
    }

    @Override
	public final void onBitmapLoaded(Bitmap bitmap, String bitmapUrl) {
        // A bitmap for any other URL is ignored, and so is every bitmap when the requested URL is
        // empty.
        if (!TextUtils.isEmpty(url) && url.equals(bitmapUrl)) {
            callback.onImageSuccess(url, view, bitmap);
        }
    }

    @Override
	public final void onLoadFailed() {
        // Failures are reported as 10000 whatever URL was loading.
        callback.onFail(10000, "MISSING_IMAGE_SRC");
    }

}
