/*
 * Overrides onResult with the same behavior as MapCallback: a non-null map's MemTotal entry plus
 * "MB" goes into SystemInfo.memTotal.
 */
package com.db.android.api.utils;

import java.util.Map;

final class MemInfoCallback extends MapCallback {

    @Override
    public void onResult(Map<String, String> result) {
        try {
            if (null != result) {
                SystemInfo.memTotal = result.get("MemTotal") + "MB";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
