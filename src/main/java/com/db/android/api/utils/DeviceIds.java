/*
 * Derives device identifiers from Android system services. getDeviceId2 takes the first non-empty
 * source among IMEI, ANDROID_ID and Wi-Fi MAC address and returns its MD5 hex. getUniqueId hashes
 * that value together with the package name and app key, so the same device gets a different id in
 * each app. getImei catches every exception and returns an empty string.
 */
package com.db.android.api.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.db.android.api.AdConfig;

import java.net.NetworkInterface;
import java.net.SocketException;

public final class DeviceIds {
  public static String getDeviceId2(Context context) {
    // getImei and the ANDROID_ID lookup each run twice, once for the emptiness test and once for
    // hashing. The MAC fallback is hashed even when it is empty.
    String deviceid = (!TextUtils.isEmpty(getImei(context))) ? Md5Util.md5(getImei(context))
            : (!TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID))) ? Md5Util.md5(Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID))
            : Md5Util.md5(getMacAddress(context)); // 获取Device Id
    return deviceid;
  }

  public static String getAndroidId(Context context) {
    return Md5Util.md5(Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID));
  }

  public static String getUniqueId(Context context) {
    // The three parts are joined without separators before hashing, so a change in any one of them
    // changes the result.
    return Md5Util.md5(getDeviceId2(context) + context.getPackageName() + AdConfig.getAppKey());
  }

  public static String getImei(Context context) {
    String imei = "";
    try {
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Without the phone-state permission getDeviceId throws SecurityException, which the catch
      // below turns into an empty string.
      imei = telephonyManager.getDeviceId();
      if (imei != null && imei.length() > 0) {
          // Spaces are stripped from the IMEI before it is returned.
          imei = imei.replace(" ", "");
      } else {
        imei = "";
      }
    } catch (Exception e) {
      e.printStackTrace();
      imei = "";
    }
    return imei;
  }

  public static String getDeviceName() {
    String devName = Build.MODEL;
    if (devName == null || devName.length() <= 0) {
      devName = "";
    }
    return devName;
  }

  public static String getMacAddress(Context context) {
      int sdkVersionCode = Build.VERSION.SDK_INT;
      StringBuilder stringBuilder = new StringBuilder();
      // Below Android M the MAC is read from WifiInfo; from M on it is read from the wlan0 network
      // interface.
      if (SystemInfo.getNetworkType(context).equals(0) || sdkVersionCode < Build.VERSION_CODES.M) {
        // wifi
          WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
          WifiInfo wifiInfo = wifiManager.getConnectionInfo();
          if (null != wifiInfo && null != wifiInfo.getMacAddress()) {
              if (wifiInfo.getMacAddress().length() > 0) {
                  return wifiInfo.getMacAddress();
              } else {
                  return "";
              }
          } else {
              return "";
          }
      } else {
          try {
              NetworkInterface nif = NetworkInterface.getByName("wlan0");
              if (nif == null) {
                  return "";
              }
              byte[] macBytes = nif.getHardwareAddress();
              if (macBytes != null && macBytes.length > 0) {

                  for (byte b : macBytes) {
                      // %02X prints a byte as two uppercase hex digits and shows negatives
                      // unsigned, so bytes 0x0A and -1 give "0A:FF:". The trailing colon is
                      // removed just below.
                      stringBuilder.append(String.format("%02X:", b));
                  }
                  if (stringBuilder.length() > 0) {
                      stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                  }
              } else {
                  return "";
              }
          } catch (SocketException e) {
              e.printStackTrace();
              return "";
          }
      }

    return stringBuilder.toString();
  }
}
