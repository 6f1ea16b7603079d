/*
 * Collects device details on top of the common request fields, encrypts them and posts them to the
 * device register URL, passing itself to DeviceInfoCallback.
 */
package com.db.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.db.android.api.url.ServerUrls;
import com.db.android.api.utils.DeviceIds;
import com.db.android.api.utils.MapUtils;
import com.db.android.api.utils.SystemInfo;

import java.util.HashMap;
import java.util.Map;

final class DeviceInfoTask implements Runnable {

	private AdRequestManager manager;
	private Context context;
	/**
	 * Package-private so DeviceInfoCallback can set the uploaded flag in the same dbfile
	 * preferences.
	 */
	final SharedPreferences preferences;

	DeviceInfoTask(AdRequestManager manager, Context context, SharedPreferences preferences) {
		this.context = context;
		this.preferences = preferences;
	}
	
	@Override
	public final void run() {
		Map<String, String> data = new HashMap<String, String>();
		AdRequestManager.getInstance(context).fillCommonParams(data);
		// The "model" key carries the SDK level, not the device name, which fillCommonParams sends
		// as devicename.
		data.put("model", Build.VERSION.SDK_INT + "");
		data.put("mac", DeviceIds.getMacAddress(context));
		data.put("cpu", SystemInfo.getCpuInfo());
		data.put("men", SystemInfo.memTotal);
		data.put("storage", SystemInfo.getTotalStorageSize(context));
		Map<String, String> body = MapUtils.encryptParams(data);
		AdRequestManager.getInstance(context).postWithCheck(ServerUrls.deviceRegisterUrl, body, new DeviceInfoCallback(this));
	}
}
