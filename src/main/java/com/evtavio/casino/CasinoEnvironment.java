/*
 * Maps each environment constant to an int code and back. fromId looks the code up in a
 * SparseArray and returns null for an unknown code, so fromId(3) is CLE_UAT and fromId(0) is null.
 */
package com.evtavio.casino;

import android.util.SparseArray;

public enum CasinoEnvironment {
    CLE_PR(1),
    CLE_QA(2),
    CLE_UAT(3),
    CLE_GLI(4),
    CLE_QA_EVO(5),
    CLE_UAT_EVO(6),
    CLE_QA_LOAD(7),
    CLE_DEV_111(8),
    CLE_DEV_112(9),
    CLE_DEV_113(10),
    CLE_DEV_115(11),
    CLE_DEV_116(12),
    CLE_DEV_118(13),
    CLE_DEV_119(14),
    CLE_DEV_120(15),
    CLE_QA_RELEASE(16);

    private final int value;
    private static final SparseArray<CasinoEnvironment> byValue = new SparseArray<>();

    static {
        // Runs after byValue is created; the constructors run earlier, while it is still null.
        for (final CasinoEnvironment item : CasinoEnvironment.values()) {
            byValue.put(item.getValue(), item);
        }
    }

    private CasinoEnvironment(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CasinoEnvironment fromId(int id) {
        return byValue.get(Integer.valueOf(id));
    }
}
