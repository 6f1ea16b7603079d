/*
 * Holds one ad row: its id, the media URLs as JSON array text, and two 0/1 flags. A static helper
 * turns that text into a list.
 */
package com.db.android.api.entity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告信息, 由AdInfoStore按adId保存
 */
public class InfoEntity {

	private String adId;
	// 素材地址, JSON数组文本
	private String adMediaUrls;
	// 素材是否已缓存 0:否 1:是
	private int isSave;
	// 素材是否正在下载 0:否 1:是
	private int isDownloading;

	public InfoEntity(String adId, String adMediaUrls) {
		this.adId = adId;
		this.adMediaUrls = adMediaUrls;
	}

	public String getAdId() {
		return adId;
	}

	public String getAdMediaUrls() {
		return adMediaUrls;
	}

	public int getIsSave() {
		return isSave;
	}

	public void setIsSave(int isSave) {
		this.isSave = isSave;
	}

	public int getIsDownloading() {
		return isDownloading;
	}

	public void setIsDownloading(int isDownloading) {
		this.isDownloading = isDownloading;
	}

	/**
	 * 解析JSON数组文本, 为空或格式错误时返回空列表
	 */
	public static List<String> parJSONArray(String json) {
		List<String> list = new ArrayList<String>();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			list.clear();
		}
		return list;
	}
}
