/*
 * Loads the dbapi native library and sets up the SDK. init registers the keys, starts the request
 * manager and asks the server for app status. A successful reply then sets up the cache folders,
 * image loader and ad store through the static init.
 */
package com.db.android.api;

import android.app.Application;
import android.content.Context;

import com.db.android.api.ui.factory.Axis;
import com.db.android.api.utils.CommonUtils;
import com.db.android.api.utils.Logger;

import java.io.File;

/**
 * AdSystem主类<br>
 */
public class AdSystem {

	public static boolean isLoadLib = false;
	public static boolean isInit = false;

	private static AdSystem instance;
	public Application context;

	/**
	 * 私有构造函数
	 */
	private AdSystem(Application context) {
		this.context = context;
	}

	/**
	 * 获取实例对象
	 */
	public static AdSystem getInstance(Application context) {
		// While the library is still not loaded, each call tries the fallback load before
		// returning the shared instance.
		checkIsLoadLib(context);
		if (instance == null) {
			synchronized (AdSystem.class) {
				if (instance == null) {
					instance = new AdSystem(context);
				}
			}
		}
		return instance;
	}

	static {
		try {
			System.loadLibrary("dbapi");
			isLoadLib = true;
		} catch (Throwable e) {
			isLoadLib = false;
		}
	}

	/**
	 * The fallback path is <app data dir>/lib/libdbapi.so, found from the parent of the private
	 * "lib" directory; any failure leaves isLoadLib false.
	 */
	private static void checkIsLoadLib(Context context) {
		if (!isLoadLib && context != null) {
			try {
				String filename = "libdbapi.so";
				File cFile = context.getDir("lib", Context.MODE_PRIVATE);
				File soFile = new File(cFile.getParentFile().getAbsolutePath() + File.separator + "lib" + File.separator + filename);
				Logger.d("lib:" + soFile.getAbsolutePath());
				System.load(soFile.getAbsolutePath());
				isLoadLib = true;
			} catch (Throwable e) {
				isLoadLib = false;
			}
		}
	}

	public static native String getValidateParams();

	public static native String getParams();
	/**
	 * 初始化
	 */
	public void init(String appkey, String key) {
		// The app key must be set before fetchAppStatus builds its URL, and the delayed device
		// upload reads it later.
		AdRequestManager.init(context);
		AdConfig.setAppKey(appkey);
		AdConfig.setKey(key);
		AdRequestManager.getInstance(context).fetchAppStatus(context, new InitCallback(this));
	}

	/**
	 * 初始化
	 * @param channel	渠道号
	 */
	public void init(String appkey, String key, String channel) {
		AdConfig.channel = channel;
		init(appkey, key);
	}

	/**
	 * 初始化缓存地址
	 */
	public static void init(Context context) {
		// Runs once per process. The paths must be set before ImageLoader.init, whose constructor
		// reads AdConfig.imagePath.
		if (!isInit) {
			Axis.init(context);
			AdConfig.imagePath = context.getCacheDir() + "/images";
			AdConfig.videoPath = context.getCacheDir() + "/videos";
			CommonUtils.createDir(AdConfig.videoPath);
			CommonUtils.createDir(AdConfig.imagePath);
			CommonUtils.preparePath(AdConfig.imagePath);
			CommonUtils.preparePath(AdConfig.videoPath);
			ImageLoader.init(context);
			AdInfoStore.init(context);
			isInit = true;
		}
	}

	/**
	 * 设置日志的开关
	 */
	public static void setLogState(boolean logOpen) {
		AdConfig.debug = logOpen;
	}
}
