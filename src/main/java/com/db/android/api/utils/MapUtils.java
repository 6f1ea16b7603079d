/*
 * Flattens a string map into brace-wrapped key:value text. For requests, encryptParams replaces
 * the map's contents with the AES-encrypted form of that text plus the app key. Entry order
 * follows the map's iterator, so a HashMap gives no fixed order.
 */
package com.db.android.api.utils;

import com.db.android.api.AdConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 请求map控制类
 */
public final class MapUtils {

    public static String formatMap(Map<String, String> params) {
        Set<String> keySet = params.keySet();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            // Keys and values are written without escaping, so entries a=1 and b=2 give {a:1,b:2}.
            stringBuffer.append(key + ":" + value);
            if (iterator.hasNext()) {
                stringBuffer.append(",");
            }
        }
        stringBuffer.append("}");
        return stringBuffer.toString();
    }

    // 加密
    public static Map<String, String> encryptParams(Map<String, String> params) {
        Set<String> keySet = params.keySet();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            stringBuffer.append(key + ":" + value);
            if (iterator.hasNext()) {
                stringBuffer.append(",");
            }
        }
        stringBuffer.append("}");
        String value = stringBuffer.toString();
        Logger.d("value:" + value);
        // 置空
        params.clear();

        // If the first encryption throws, the error is printed and the map comes back empty.
        try {
            params.put("key", AesEncryptor.encrypt(AdConfig.getSecretKey(),
                    value));
            params.put("appkey", AdConfig.getAppKey());
            // Encrypts a second time only for the log line; the result equals the stored key
            // because the key and IV are the same.
            Logger.d("encrypt value:" + AesEncryptor.encrypt(AdConfig.getSecretKey(), value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
