package com.db.android.api;

import android.content.Context;
import android.widget.ImageView;

import com.db.android.api.bitmap.core.ImageCache;
import com.db.android.api.callback.ImageCallback;
import com.db.android.api.entity.InfoEntity;
import com.db.android.api.utils.Logger;

import java.util.List;

/**
 * Singleton around ImageCache, rooted at AdConfig.imagePath. That path must be set before the
 * first construction.
 */
public class ImageLoader {

	private static ImageLoader instance;
	private Context mContext;
	ImageCache cache;

	private ImageLoader(Context context) {
		this.cache = ImageCache.getInstance(context, AdConfig.imagePath);
	}

	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Always replaces the instance, so the cache picks up the current imagePath.
	 */
	public static void init(Context context) {
		instance = new ImageLoader(context);
	}

	/**
	 * 加载图片
	 */
	private void showImage(ImageView imageView, String url) {
		cache.display(imageView, url);
	}
	
	public final void loadImage(final ImageView imageView, final String url, final ImageCallback callback) {
		// The listener is set on the shared cache before display, and display keeps it for this
		// call's result.
		cache.setCallback(new ImageLoadListener(this, url, callback, imageView)).display(imageView, url);
	}

	public final void downloadImages(final Context context, String adId) {
		InfoEntity entity = AdInfoStore.getInstance(context).findByAdId(adId);
		if (entity != null) {
			// Each media URL is fetched on its own thread, so all of them update the same entity
			// at the same time. The ad counts as saved until one of them fails.
			entity.setIsSave(1);
			List<String> list = InfoEntity.parJSONArray(entity.getAdMediaUrls());
			Logger.d("downloadImage:" + list.size());
			for (int i = 0; i < list.size(); i++) {
				final String url = list.get(i);
				new Thread(new ImageDownloadTask(this, url, entity, context)).start();
			}
		}
	}

	public final void deleteImages(String imgs) {
		// Expects a comma-separated list. Each part is removed from the cache as it is.
		String[] urls = imgs.split(",");
		for (int i = 0; i < urls.length; i++) {
			cache.remove(urls[i]);
		}
	}	
	
	/**
	 * 内存内清空图片cache
	 */
	private void clearMemory() {
		cache.clearMemory();
	} 
	
	public final void recycleCache() {
		// Uses the shared ImageCache instance, not this loader's field, and does nothing if none
		// exists.
		ImageCache cache = ImageCache.instance;
		if (cache != null) {
			cache.recycle();
		}
	}

}
