/*
 * Sends the SDK's checked server requests and starts media downloads for stored ads. One shared
 * instance fills request maps with common device and app fields, runs network and process checks,
 * then hands the call to HttpClient with a callback that turns the JSON code into success or
 * failure. Downloads set the stored ad's isDownloading flag first, and the download callbacks
 * clear it. The dbfile preferences keep the next status-check time and the device-upload flag.
 */
package com.db.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import com.db.android.api.callback.ApiCallback;
import com.db.android.api.entity.InfoEntity;
import com.db.android.api.http.HttpClient;
import com.db.android.api.retry.RetryManager;
import com.db.android.api.url.ServerUrls;
import com.db.android.api.utils.CommonUtils;
import com.db.android.api.utils.DeviceIds;
import com.db.android.api.utils.Logger;
import com.db.android.api.utils.MapUtils;
import com.db.android.api.utils.SystemInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告请求核心类
 * 
 */
public class AdRequestManager {

	private static AdRequestManager instance;
	private Context mContext;

	private AdRequestManager(Context context) {
		this.mContext = context;
		HttpClient.getInstance(mContext);
	}

	/**
	 * Only the first call's context is kept; later calls get the same instance whatever context
	 * they pass.
	 */
	public static AdRequestManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AdRequestManager.class) {
				if (instance == null) {
					instance = new AdRequestManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces any existing instance, then schedules the device info upload.
	 */
	public static void init(Context context) {
		instance = new AdRequestManager(context);
		getInstance(context).uploadDeviceInfoIfNeeded(context);
	}

	/**
	 * AdConfig values are read at call time, so the app key must be set before a request map is
	 * built.
	 */
	public final void fillCommonParams(Map<String, String> map) {
		map.put("deviceid", DeviceIds.getDeviceId2(mContext));
		map.put("appkey", AdConfig.getAppKey());
		map.put("appid", DeviceIds.getUniqueId(mContext));
		map.put("packagename", mContext.getPackageName());
		map.put("version", AdConfig.VERSION);
		map.put("channel", CommonUtils.getChannel(mContext));
		String model = Build.MODEL;
		model = (model != null && model.length() > 0) ? model : "";
		map.put("devicename", model);
		//so库加载成功
		if (AdSystem.isLoadLib){
			// getValidateParams is native, so it is only called once the dbapi library has loaded;
			// otherwise the validate key is left out.
			map.put("validate", AdSystem.getValidateParams());
		}
	}

	/**
	 * Checks run in order (network, process, host), and the first failure reports 10001 to the
	 * caller without sending anything.
	 */
	private void getWithCheck(String ctrl, ApiCallback callback) {
		if (SystemInfo.getNetworkType(mContext).equals("0")) {
			callback.onFail(10001, "NET_ERROR");
			return;
		} else if (!CommonUtils.isProcessValid(mContext)) {
			callback.onFail(10001, "POCESS_NOT_RIGHT");
			return;
		} else {
			String host = "e.adservice.example";
			if (!CommonUtils.isHostResolvable(host)) {
				callback.onFail(10001, "NET_ERROR");
				Logger.d("ctime host is resolve");
				return;
			}
		}
		HttpClient.getInstance(mContext).get(ctrl, new CodeCheckCallback(this, callback));
	}

	/**
	 * Like the GET path but without the host check; replies go through DataCheckCallback.
	 */
	public final void postWithCheck(String ctrl, Map<String, String> data, ApiCallback callback) {
		if (SystemInfo.getNetworkType(mContext).equals("0")) {
			callback.onFail(10001, "NET_ERROR");
			return;
		} else if (!CommonUtils.isProcessValid(mContext)) {
			callback.onFail(10001, "POCESS_NOT_RIGHT");
			return;
		}
		HttpClient.getInstance(mContext).post(ctrl, data, new DataCheckCallback(this, callback));
	}

	/**
	 * Only the ad id of the passed entity is used, and the stored copy is the one updated. Nothing
	 * happens if the ad is not stored, is already saved or is already downloading, and only the
	 * first media URL is fetched.
	 */
	public final void downloadMedia(Context context, String path, InfoEntity entity) {
		InfoEntity savedEntity = AdInfoStore.getInstance(context).findByAdId(entity.getAdId());
		if (savedEntity == null || (savedEntity != null && savedEntity.getIsSave() == 1)
				|| (savedEntity != null && savedEntity.getIsDownloading() == 1)) {
			return;
		}
		List<String> urls = InfoEntity.parJSONArray(savedEntity.getAdMediaUrls());
		if (!CommonUtils.isEmpty(urls)) {
			if (urls.size() == 0) {
				return;
			}
			String mediaUrl = urls.get(0);
			// Persisted before the download starts, so a repeat call for this ad stops at the
			// guard above until the callback clears the flag.
			savedEntity.setIsDownloading(1);
			AdInfoStore.getInstance(context).update(savedEntity);
			CommonUtils.preparePath(path);
			HttpClient.getInstance(mContext).download(mediaUrl, path, new VideoDownloadCallback(this, savedEntity, context));
		}
	}

	/**
	 * Same guard and flag handling as downloadMedia, but the caller picks the URL and target file
	 * and gets the result.
	 */
	private void downloadMediaWithCallback(Context context, String url, String fileName, InfoEntity entity, ApiCallback callback) {
		File file = new File(AdConfig.videoPath);
		if (!file.exists() && !file.isDirectory()) {
			file.mkdir();
		}
		InfoEntity savedEntity = AdInfoStore.getInstance(context).findByAdId(entity.getAdId());
		if (savedEntity == null || (savedEntity != null && savedEntity.getIsSave() == 1)
				|| (savedEntity != null && savedEntity.getIsDownloading() == 1)) {
			return;
		}
		savedEntity.setIsDownloading(1);
		AdInfoStore.getInstance(context).update(savedEntity);
		CommonUtils.preparePath(fileName);
		HttpClient.getInstance(mContext).download(url, fileName, new MediaDownloadCallback(this, savedEntity, context, callback));
	}

	public static void deleteFileAsync(String url) {
		new Thread(new DeleteFileTask(url)).start();
	}

	/**
	 * The flag is written only by DeviceInfoCallback after a successful upload, so a failed upload
	 * is tried again on the next init.
	 */
	private void uploadDeviceInfoIfNeeded(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("dbfile", Context.MODE_PRIVATE);
		boolean isUploadDeviceInfos = prefs.getBoolean("isUploadDeviceInfos", false);
		if (isUploadDeviceInfos) {
			return;
		}
		SystemInfo.readMemInfo();
		// The no-argument Handler needs a Looper on the calling thread. The task runs 5000 ms
		// later and reads the app key only then.
		new Handler().postDelayed(new DeviceInfoTask(this, context, prefs), 5000);
	}

	public final void fetchAppStatus(Context context, ApiCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences("dbfile", Context.MODE_PRIVATE);
		long lastTime = prefs.getLong("dbtime", 0);
		long currentTime = System.currentTimeMillis();
		// dbtime holds the server's nextTime. Example: with dbtime 2000 and now 1500 the caller
		// gets onSuccess("", "on schedule") and no request is made; at now 2500, or with dbtime 0,
		// the request is sent.
		if (lastTime != 0 && currentTime < lastTime) {
			callback.onSuccess("", "on schedule");
			return;
		}
		AdRequestManager manager = getInstance(context);
		String ctrl = ServerUrls.appSwitchUrl + "?" + "appkey=" + AdConfig.getAppKey() + "&key=" + AdConfig.VERSION + "&channel=" + AdConfig.channel
				+ "&brandname=" + SystemInfo.getBrand();
		ApiCallback checkCallback = new AppStatusCallback(this, currentTime, prefs, callback);
		if (SystemInfo.getNetworkType(manager.mContext).equals("0")) {
			checkCallback.onFail(10001, "NET_ERROR");
			return;
		}
		if (!CommonUtils.isProcessValid(manager.mContext)) {
			checkCallback.onFail(10001, "POCESS_NOT_RIGHT");
			return;
		}
		String host = "e.adservice.example";
		if (!CommonUtils.isHostResolvable(host)) {
			checkCallback.onFail(10001, "NET_ERROR");
			Logger.d("ctime host is resolve");
			return;
		}
		// A non-zero server code reaches the caller with that code, and a transport failure
		// arrives as 10002.
		HttpClient.getInstance(manager.mContext).get(ctrl, new CodeCheckCallback(manager, checkCallback));
	}

	/**
	 * An empty list does nothing; otherwise each URL goes to RetryManager in list order.
	 */
	public final synchronized void retryUrls(String retryUrlJson) {
		List<String> urlsList = InfoEntity.parJSONArray(retryUrlJson);
		if (!CommonUtils.isEmpty(urlsList)) {
			for (int i = 0; i < urlsList.size(); i++) {
				RetryManager.retry(mContext, urlsList.get(i));
			}
		}
	}

	/**
	 * The reply is ignored through EmptyCallback.
	 */
	public static void reportResult(Context context, String msg, int code) {
		Map<String, String> data = new HashMap<String, String>();
		AdRequestManager.getInstance(context).fillCommonParams(data);
		data.put("code", code + "");
		data.put("msg", msg);
		Map<String, String> body = MapUtils.encryptParams(data);
		AdRequestManager.getInstance(context).postWithCheck(ServerUrls.postActivityInfoUrl, body, new EmptyCallback());
	}
}
