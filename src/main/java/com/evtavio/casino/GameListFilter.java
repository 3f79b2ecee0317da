/*
 * Maps the two game list filters to codes 0 and 1 and back through a SparseArray. fromId(0) gives
 * CLR_SHOW_ALL_GAMES, while an unlisted code such as 5 gives null.
 */
package com.evtavio.casino;

import android.util.SparseArray;

public enum GameListFilter {
    CLR_SHOW_ALL_GAMES(0),
    CLR_REMOVE_LIVE_DEALER_GAMES(1);

    private final int value;
    private static final SparseArray<GameListFilter> byValue = new SparseArray<>();

    static {
        for (final GameListFilter item : GameListFilter.values()) {
            byValue.put(item.getValue(), item);
        }
    }

    private GameListFilter(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GameListFilter fromId(int id) {
        return byValue.get(Integer.valueOf(id));
    }
}
