/*
 * Maps CASINO and VEGAS to codes 0 and 1 and back through a SparseArray. fromId(1) gives VEGAS,
 * and any unlisted code, such as 2, gives null.
 */
package com.evtavio.casino;

import android.util.SparseArray;

public enum CasinoType {
    CASINO(0),
    VEGAS(1);

    private final int value;
    private static final SparseArray<CasinoType> byValue = new SparseArray<>();

    static {
        for (final CasinoType item : CasinoType.values()) {
            byValue.put(item.getValue(), item);
        }
    }

    private CasinoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CasinoType fromId(int id) {
        return byValue.get(Integer.valueOf(id));
    }
}
