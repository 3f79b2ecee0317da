/*
 * Maps lobby brands to int codes and back through a SparseArray. The codes skip 4, so fromId(4)
 * returns null, like any other unlisted code.
 */
package com.evtavio.casino;

import android.util.SparseArray;

public enum LobbyBrand {
    CLB_FT(1),
    CLB_PS(2),
    CLB_SIM(3),
    CLB_NEWFT(5),
    CLB_BETSTARS(6);

    private final int value;
    private static final SparseArray<LobbyBrand> byValue = new SparseArray<>();

    static {
        for (final LobbyBrand item : LobbyBrand.values()) {
            byValue.put(item.getValue(), item);
        }
    }

    private LobbyBrand(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static LobbyBrand fromId(int id) {
        return byValue.get(Integer.valueOf(id));
    }
}
