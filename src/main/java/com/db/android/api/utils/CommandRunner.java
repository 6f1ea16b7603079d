/*
 * Runs a command on its own thread, reads its standard output line by line and passes a map of
 * parsed fields to a callback. The read type decides which lines are kept: processor lines for
 * CPU, MemTotal and MemFree lines for memory. The callback gets the map after the process has
 * ended, or null after an IOException or an interruption.
 */
package com.db.android.api.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class CommandRunner implements Runnable {
    private String command;
    private int readType;
    private MapCallback callback;// 结果回调


    CommandRunner(String command, int type, MapCallback callback) {
        this.command = command;
        readType = type;
        this.callback = callback;
    }

    @Override
    public void run() {
        BufferedReader reader = null;
        Process process = null;
        try {
            // 执行命令 得到结果
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            String line = null;
            Map<String, String> result = new HashMap<String, String>();
            while ((line = reader.readLine()) != null) {
                // 解析cpu信息
                if (readType == ReadType.TYPE_CPU
                        && (line.contains("Processor") || line.contains("processor"))) {
                    String[] strings = line.split(":");
                    // The key is the text before the first colon, trimmed; the value is kept
                    // untrimmed. A later line with the same key replaces the earlier one.
                    result.put(strings[0].trim(), strings[1]);
                    // 解析mem信息
                } else if (readType == ReadType.TYPE_MEM
                        && (line.contains("MemTotal") || line.contains("MemFree"))) {
                    String[] strings = line.split(":");
                    String info = strings[1];
                    String m;
                    try {
                        info = info.toLowerCase(Locale.CHINA);
                        // Lowercases the value, cuts it just before the space ahead of kb, then
                        // converts kB to MB by integer division. For example, " 3884032 kB" gives
                        // 3884032, then 3793.
                        m = info.substring(0, info.lastIndexOf("kb") - 1).trim();
                        m = String.valueOf(Integer.parseInt(m) / 1024);
                    } catch (NumberFormatException e) {
                        // A value that does not parse as an int is replaced by a fixed placeholder
                        // string.
                        m = "\u03b4\u05aa";
                    }
                    strings[1] = m;
                    result.put(strings[0].trim(), strings[1]);
                }
            }
            // waitFor is called only after all output has been read, so the process never blocks
            // writing to a full pipe.
            process.waitFor();
            if (callback != null) {
                callback.onResult(result);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onResult(null);
            }
        } catch (InterruptedException e) {
            if (callback != null) {
                callback.onResult(null);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                try {
                    // exitValue throws if the process is still running, and only in that case is
                    // the process destroyed.
                    process.exitValue();
                } catch (IllegalThreadStateException e) {
                    process.destroy();
                }
            }
        }
    }

}
