/*
 * Writes debug and error messages to the Android log under one tag, but only while AdConfig.debug
 * is true; otherwise every call does nothing.
 */
package com.db.android.api.utils;

import android.util.Log;

import com.db.android.api.AdConfig;

public final class Logger {

    private static String TAG = "adSdk";

    public static void d(String content) {
        if (AdConfig.debug)
            Log.d(TAG, content);
    }

    public static void e(String errInfo) {
        if (AdConfig.debug)
            Log.e(TAG, errInfo);
    }
}
