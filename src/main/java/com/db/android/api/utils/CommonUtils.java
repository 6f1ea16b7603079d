/*
 * Static helpers for the SDK: reading the configured channel, checking whether this is the app's
 * main process, testing DNS resolution, creating directories, and mapping a media URL to its cache
 * file under AdConfig.videoPath.
 */
package com.db.android.api.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.db.android.api.AdConfig;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

public final class CommonUtils {

    // 渠道号
    public static String getChannel(Context context) {
        return AdConfig.channel;
    }

    // 当前进程是否为应用的主进程
    public static boolean isProcessValid(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The entry whose pid matches this process counts only if its name equals the
                // package name. A secondary process such as pkg:remote returns false, and so does
                // a null process list.
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    // 域名能否解析
    public static boolean isHostResolvable(String host) {
        try {
            // Blocks while resolving. Any exception, not only an unknown host, gives false.
            InetAddress.getByName(host);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    // 创建path的上级目录
    public static void preparePath(String path) {
        File parent = new File(path).getParentFile();
        // A bare file name has no parent, so nothing is created in that case.
        if (parent != null) {
            parent.mkdirs();
        }
    }

    // 素材的本地缓存路径
    public static String getFilePath(String url) {
        // Uses the same hash as ImageCache file names, but under videoPath. A null videoPath gives
        // a path that starts with the text null.
        return AdConfig.videoPath + File.separator + Md5Util.md5(url);
    }
}
