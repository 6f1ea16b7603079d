/*
 * Holds the SDK's process-wide settings as static fields: a fixed version, the channel, the image
 * and video cache directories, the debug flag, the app key and the secret key.
 */
package com.db.android.api;

/**
 * SDK的全局配置
 */
public final class AdConfig {

	// SDK版本号
	public static final String VERSION = "1.0";
	// 渠道号
	public static String channel = "";
	// 图片缓存目录
	public static String imagePath;
	// 视频缓存目录
	public static String videoPath;
	// 日志开关
	public static boolean debug = false;

	private static String appKey;
	// 加密参数所用的密钥
	private static String secretKey;

	public static String getAppKey() {
		return appKey;
	}

	public static void setAppKey(String appKey) {
		AdConfig.appKey = appKey;
	}

	/**
	 * Stores the secret key that getSecretKey returns; it stays null until this is called.
	 */
	public static void setKey(String key) {
		secretKey = key;
	}

	public static String getSecretKey() {
		return secretKey;
	}
}
