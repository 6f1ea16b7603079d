/*
 * Integer constants that tell CommandRunner which lines to parse; values returns a copy, so
 * callers cannot change the shared array.
 */
package com.db.android.api.utils;

public final class ReadType {

    public static final int TYPE_CPU = 1;
    public static final int TYPE_MEM = 2;

    private static final int[] TYPES = {
            ReadType.TYPE_CPU, ReadType.TYPE_MEM
    };

    private ReadType() {
    }

    public static int[] values() {
        return TYPES.clone();
    }
}
