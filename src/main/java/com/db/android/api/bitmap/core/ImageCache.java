/*
 * Caches images in memory, keyed by URL, and on disk as one file per URL, named by its Md5Util
 * hash under dirPath. getBitmap checks memory first, then decodes the file and adds it to memory.
 * On a miss, display downloads on a new thread, writes the bytes with put, reads them back through
 * getBitmap and posts the result to the main looper, where show sets the view and calls the
 * callback. Asking for a different dirPath replaces the shared instance, and its memory cache goes
 * with it.
 */
package com.db.android.api.bitmap.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.db.android.api.bitmap.download.ImageDownloader;
import com.db.android.api.utils.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存: 内存LruCache, 以及dirPath下每个URL一个文件
 */
public final class ImageCache {

	public static ImageCache instance;

	private final String dirPath;
	private final LruCache<String, Bitmap> memory;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ImageLoadCallback callback;

	private ImageCache(String dirPath) {
		this.dirPath = dirPath;
		// The memory budget is one eighth of the heap limit, in KB to match sizeOf's units. For
		// example, a 256 MB limit gives 262144 / 8 = 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		this.memory = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Makes a new instance when none exists or when dirPath differs from the current one.
	 */
	public static synchronized ImageCache getInstance(Context context, String dirPath) {
		if (instance == null || !TextUtils.equals(instance.dirPath, dirPath)) {
			instance = new ImageCache(dirPath);
		}
		return instance;
	}

	private File getFile(String url) {
		return new File(dirPath, Md5Util.md5(url));
	}

	/**
	 * 先查内存, 再查文件, 都没有时返回null
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = memory.get(url);
		if (bitmap == null) {
			File file = getFile(url);
			// decodeFile returns null for a file that is not a decodable image, and that is then
			// treated as a miss.
			bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
			if (bitmap != null) {
				memory.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public void put(String url, byte[] bytes) {
		try {
			FileOutputStream out = new FileOutputStream(getFile(url));
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ImageCache setCallback(ImageLoadCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * 显示图片: 有缓存时直接显示, 否则在新线程中下载, 再回到主线程显示
	 * The result goes to the callback that is set when display is called.
	 */
	public void display(final ImageView view, final String url) {
		// The callback is read now, so a later setCallback does not redirect this request's
		// result.
		final ImageLoadCallback callback = this.callback;
		Bitmap cached = getBitmap(url);
		if (cached != null) {
			show(view, url, cached, callback);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] bytes = new ImageDownloader().download(url, null);
				if (bytes != null) {
					put(url, bytes);
				}
				// Decoding goes through getBitmap, so the new file also enters memory. A failed
				// download passes null, which show reports as onLoadFailed.
				final Bitmap bitmap = bytes == null ? null : getBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(view, url, bitmap, callback);
					}
				});
			}
		}).start();
	}

	private void show(ImageView view, String url, Bitmap bitmap, ImageLoadCallback callback) {
		if (bitmap == null) {
			if (callback != null) {
				callback.onLoadFailed();
			}
			return;
		}
		view.setImageBitmap(bitmap);
		if (callback != null) {
			callback.onBitmapLoaded(bitmap, url);
		}
	}

	public void remove(String url) {
		memory.remove(url);
		getFile(url).delete();
	}

	public void clearMemory() {
		memory.evictAll();
	}

	/**
	 * 回收内存中的图片并清空内存缓存
	 */
	public void recycle() {
		// snapshot returns a copy of the entries, so recycling during the loop does not walk the
		// live map. Recycled bitmaps can no longer be drawn.
		for (Bitmap bitmap : memory.snapshot().values()) {
			bitmap.recycle();
		}
		memory.evictAll();
	}
}
