/*
 * Maps each region constant to an int code from 1 to 16 and back through a SparseArray. fromId(7)
 * gives CLL_USNJ and fromId(17) gives null.
 */
package com.evtavio.casino;

import android.util.SparseArray;

public enum CasinoRegion {
    CLL_COM(1),
    CLL_ES(2),
    CLL_EU(3),
    CLL_UK(4),
    CLL_NET(5),
    CLL_IT(6),
    CLL_USNJ(7),
    CLL_DK(8),
    CLL_PT(9),
    CLL_RO(10),
    CLL_BG(11),
    CLL_CZ(12),
    CLL_ASIA(13),
    CLL_SE(14),
    CLL_USPA(15),
    CLL_ARBA(16);

    private final int value;
    private static final SparseArray<CasinoRegion> byValue = new SparseArray<>();

    static {
        for (final CasinoRegion item : CasinoRegion.values()) {
            byValue.put(item.getValue(), item);
        }
    }

    private CasinoRegion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CasinoRegion fromId(int id) {
        return byValue.get(Integer.valueOf(id));
    }
}
