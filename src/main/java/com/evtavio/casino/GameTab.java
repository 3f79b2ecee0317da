/*
 * Maps game tabs to codes 0 to 4 and back through a SparseArray. fromId(4) gives
 * CL_GAME_TAB_LIVEDEALER, and codes outside 0 to 4 give null rather than CL_GAME_TAB_NONE.
 */
package com.evtavio.casino;

import android.util.SparseArray;

public enum GameTab {
    CL_GAME_TAB_NONE(0),
    CL_GAME_TAB_BLACKJACK(1),
    CL_GAME_TAB_ROULETTE(2),
    CL_GAME_TAB_SLOTS(3),
    CL_GAME_TAB_LIVEDEALER(4);

    private final int value;
    private static final SparseArray<GameTab> byValue = new SparseArray<>();

    static {
        for (final GameTab item : GameTab.values()) {
            byValue.put(item.getValue(), item);
        }
    }

    private GameTab(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GameTab fromId(int id) {
        return byValue.get(Integer.valueOf(id));
    }
}
