/*
 * Keeps one SQLite row per ad id in table adinfo of dbadinfo.db, holding the media URL text and
 * two integer flags. getInstance hands out one process-wide helper, and init replaces that helper
 * with a new one unconditionally. findByAdId rebuilds an InfoEntity from a row, and update writes
 * one back, replacing any row with the same id. Both methods are synchronized on the helper, so
 * reads and writes through one instance run one at a time.
 */
package com.db.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.db.android.api.entity.InfoEntity;

/**
 * 广告信息的本地存储, 每条广告按adId保存一行
 */
public class AdInfoStore extends SQLiteOpenHelper {

	private static final String DB_NAME = "dbadinfo.db";
	private static final String TABLE = "adinfo";
	private static AdInfoStore instance;

	private AdInfoStore(Context context) {
		// Schema version 1. onUpgrade is empty, so raising this number without adding upgrade
		// steps leaves the existing table as it is.
		super(context, DB_NAME, null, 1);
	}

	public static AdInfoStore getInstance(Context context) {
		if (instance == null) {
			synchronized (AdInfoStore.class) {
				if (instance == null) {
					instance = new AdInfoStore(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Always replaces the instance, as ImageLoader.init does.
	 */
	public static void init(Context context) {
		instance = new AdInfoStore(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (adId TEXT PRIMARY KEY, adMediaUrls TEXT,"
				+ " isSave INTEGER DEFAULT 0, isDownloading INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 按adId查找广告, 不存在时返回null
	 */
	public synchronized InfoEntity findByAdId(String adId) {
		Cursor cursor = getReadableDatabase().query(TABLE, null, "adId = ?", new String[]{adId}, null, null, null);
		try {
			// An unknown adId gives no row, so null is returned, and the finally block still
			// closes the cursor.
			if (!cursor.moveToFirst()) {
				return null;
			}
			InfoEntity entity = new InfoEntity(adId, cursor.getString(cursor.getColumnIndexOrThrow("adMediaUrls")));
			entity.setIsSave(cursor.getInt(cursor.getColumnIndexOrThrow("isSave")));
			entity.setIsDownloading(cursor.getInt(cursor.getColumnIndexOrThrow("isDownloading")));
			return entity;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 写入广告, adId已存在时替换该行
	 */
	public synchronized void update(InfoEntity entity) {
		ContentValues values = new ContentValues();
		values.put("adId", entity.getAdId());
		values.put("adMediaUrls", entity.getAdMediaUrls());
		values.put("isSave", entity.getIsSave());
		values.put("isDownloading", entity.getIsDownloading());
		// CONFLICT_REPLACE deletes the old row for this adId and inserts the new one, so all four
		// columns come from the entity. For example, an entity built with only adId and URLs
		// resets both flags to 0.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
