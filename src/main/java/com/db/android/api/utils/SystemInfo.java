/*
 * Gathers device facts: model, OS version, brand, CPU description, storage sizes, network type and
 * total memory. Storage figures come from StatFs block counts, either in GB per volume path or as
 * a byte sum formatted with a unit. Memory is read asynchronously: readMemInfo starts a thread
 * that runs cat on /proc/meminfo, and its callback writes memTotal later, so the field stays empty
 * until that thread finishes.
 */
package com.db.android.api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class SystemInfo {

    // CPU最大频率文件路径
    private static final String cpuMaxFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    // 总内存
    public static String memTotal = "";

    // 设备型号
    private static String getDevName() {
        return Build.MODEL;
    }

    // 系统版本
    private static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    // 品牌
    public static String getBrand() {
        return Build.BRAND;
    }

    // 各存储路径及其总大小(GB)
    private static HashMap<String, String> getStorageInfo(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        String entryVal = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {//API段大于等于9
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                // getVolumePaths is called through reflection; if the lookup or the call fails,
                // the exception is printed and the map keeps whatever entries were added before
                // the failure.
                Method method = StorageManager.class.getMethod("getVolumePaths");
                method.setAccessible(true);
                String[] result = (String[]) method.invoke(sm);

                for (int i = 0; i < result.length; i++) {
                    //存储卷地址
                    entryVal = result[i];
                    // Each volume's size is its total size in GB, formatted with two decimals in
                    // the US locale. A path that StatFs cannot open yields 0.00.
                    float totalBytes = getTotalSize(createStatFs(result[i]));
                    map.put(entryVal, String.format(Locale.US, "%.2f", totalBytes));
                }
                // The data directory is added after the volumes and overwrites any volume entry
                // with the same path. Despite the variable name, the value is the partition's
                // total size, not its free space.
                entryVal = Environment.getDataDirectory().getAbsolutePath();
                float availableSpace = getTotalSize(createStatFs(entryVal));
                map.put(entryVal, String.format(Locale.US, "%.2f", availableSpace));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            entryVal = Environment.getDataDirectory().getAbsolutePath();
            float availableSpace = getTotalSize(createStatFs(entryVal));
            map.put(entryVal, String.format(Locale.US, "%.2f", availableSpace));

            // On these older APIs, external storage is added only while it is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                entryVal = Environment.getExternalStorageDirectory().getAbsolutePath();
                availableSpace = getTotalSize(createStatFs(entryVal));
                map.put(entryVal, String.format(Locale.US, "%.2f", availableSpace));
            }
        }
        return map;
    }

    private static StatFs createStatFs(String path) {
        StatFs statFs = null;
        try {
            statFs = new StatFs(path);
        } catch (Exception e) {
            // Returns null instead of throwing, so the size getters report 0 for a path that
            // cannot be read.
            return null;
        }
        return statFs;
    }

    private static float getAvailableSize(StatFs statFs) {
        float space = 0;
        if (statFs != null) {
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            // Block size is divided by 2^30 before multiplying, so the result is in GB as a float;
            // 4096-byte blocks times 2,621,440 blocks gives 10.0.
            space = availableBlocks * (blockSize / 1073741824f);
        }
        return space;
    }

    private static float getTotalSize(StatFs statFs) {
        float space = 0;
        if (statFs != null) {
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            // Same conversion as above, but using the total block count instead of available
            // blocks.
            space = totalBlocks * (blockSize / 1073741824f);
        }
        return space;
    }

    // 运行命令
    private static void runCommand(String command, MapCallback callback, int type) {
        // Starts a new thread on each call and returns at once; results arrive only through the
        // callback, on that thread.
        Thread r = new Thread(new CommandRunner(command, type, callback));
        r.start();
    }

    // CPU 信息获取
    public static String getCpuInfo() {
        String firstLine;
        String[] parts;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            firstLine = bufferedReader.readLine();
            // Only the first line of /proc/cpuinfo is read, and the text after the first colon and
            // its following whitespace is returned, so "Processor\t: ARMv7 rev 1" gives "ARMv7 rev
            // 1". The finally block still runs after this return and closes both readers.
            parts = firstLine.split(":\\s+", 2);
            return parts[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a FileNotFoundException or IOException has been printed.
        return null;
    }

    // 统计SDCard、data区总大小，返回格式化后的字符串
    public static String getTotalStorageSize(Context context) {
        HashMap<String, String> storage = getStorageInfo(context);
        Iterator it = storage.entrySet().iterator();
        String entryName = "";
        String entryVal = "";
        String entryExternalVal = "";
        String entryInternalVal = "";
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            entryName = ((String) entry.getKey()).toLowerCase();
            entryVal = (String) entry.getValue();
            if (entryName.indexOf("sdcard") >= 0) {
                entryExternalVal = entryVal;
                float externalSpace = Float.parseFloat(entryExternalVal);
            } else if (entryName.indexOf("data") >= 0) {
                entryInternalVal = entryVal;
                float internalSpace = Float.parseFloat(entryInternalVal);
            }
        }
        // The returned total is recomputed from StatFs: data partition bytes plus SD card bytes.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        // blockSize and blockCount are longs, so the product is computed in 64 bits; 4096 bytes
        // times 7,864,320 blocks is 32,212,254,720 bytes.
        long dataSize = blockSize * blockCount;//内置大小
        long existSD = getSdcardTotalSize();//SD卡大小

        // Math.max turns the -1 "no card" result into 0 before adding. With no card, the 30 GiB
        // from the example above prints as 30720.00MB, because MB is the largest unit formatSize
        // uses.
        String total = formatSize(Math.max(existSD, 0) + dataSize);//总大小
        String info = formatSize(dataSize);//内置大小
        return total;
    }

    // 异步读取内存信息，结果写入memTotal
    public static void readMemInfo() {
        // Uses the base MapCallback, which writes memTotal. This method returns before the command
        // has finished, so memTotal can only be read meaningfully later.
        MapCallback memInfoCallback = new MapCallback();
        Runnable commandRunnable = new CommandRunner("cat /proc/meminfo", ReadType.TYPE_MEM, memInfoCallback);
        Thread r = new Thread(commandRunnable);
        r.start();
    }

    private static String formatSize(long size) {
        String suffix = null;
        DecimalFormat format = new DecimalFormat("#0.00");
        // The cut-offs are 1024 and 1048576 bytes: 1023 gives 1023.00B, 1536 gives 1.50KB, and
        // there is no GB step.
        if (size < 1024) {
            suffix = format.format((double) size) + "B";
        } else if (size < 1048576) {
            // kb
            suffix = format.format(size / 1024.0) + "KB";
        } else {
            // mb
            suffix = format.format(size / 1048576.0) + "MB";
        }
        return suffix;
    }

    //Returns the total size of the data partition in bytes
    private static long getDataTotalSize() {
        //Get total internal storage space
        File internalStorage = Environment.getDataDirectory();
        StatFs state = new StatFs(internalStorage.getPath());
        long blockSize = state.getBlockSize();
        long blockCount = state.getBlockCount();
        long dataSize = blockSize * blockCount;//Internal size
        return dataSize;
    }

    //Determine whether the SDcard is mounted
    private static boolean isSdcardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    //Returns the total SDCard size in bytes, -1 if unavailable
    private static long getSdcardTotalSize() {
        // An unmounted card and any exception both give -1, so callers must treat a negative value
        // as "no card".
        try {
            if (isSdcardMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(path.getPath());
                long blockSize = statFs.getBlockSize();
                long blockCount = statFs.getBlockCount();
                long sdTotal = blockCount * blockSize;
                return sdTotal;
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * 获取当前网络类型
     *
     * @return 0:没有网络 1:wifi 2:其他
     */
    public static String getNetworkType(Context context) {
        // Starts as "0", and a caught exception leaves it there, so an error reads the same as
        // having no network.
        String netType = "0";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                int nType = info.getType();
                // Only TYPE_WIFI maps to "1"; every other active network type maps to "2".
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = "1";
                } else {
                    netType = "2";
                }
            } else {
                netType = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netType;
    }
}
