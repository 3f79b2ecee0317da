/*
 * Maps game rule sets to int codes and back: blackjack variants use 1 to 14, European roulette
 * 101, and EMPTY 0.
 */
package com.evtavio.casino;

import android.util.SparseArray;

public enum GameRules {
    EMPTY(0),
    BLACK_JACK_RULES_ATLANTIC(1),
    BLACK_JACK_RULES_MICRO_LIMIT(2),
    BLACK_JACK_RULES_EUROPEAN(3),
    BLACK_JACK_RULES_DOUBLE_DECK(4),
    BLACK_JACK_RULES_EUROPEAN_MICRO_LIMIT(5),
    BLACK_JACK_RULES_PREMIUM(6),
    BLACK_JACK_RULES_EUROPEAN_PREMIUM(7),
    BLACK_JACK_RULES_EUROPEAN_DOUBLE_DECK(8),
    BLACK_JACK_RULES_ATLANTIC_ES(9),
    BLACK_JACK_RULES_MICRO_LIMIT_ES(10),
    BLACK_JACK_RULES_EUROPEAN_ES(11),
    BLACK_JACK_RULES_EUROPEAN_MICRO_LIMIT_ES(12),
    BLACK_JACK_RULES_PREMIUM_ES(13),
    BLACK_JACK_RULES_EUROPEAN_PREMIUM_ES(14),
    ROULETTE_EUROPEAN(101);

    private final int value;
    private static final SparseArray<GameRules> byValue = new SparseArray<>();

    static {
        // byValue already exists when this block runs, because its declaration comes first.
        for (final GameRules item : GameRules.values()) {
            byValue.put(item.getValue(), item);
        }
    }

    private GameRules(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GameRules fromId(int id) {
        // Unlike the other code lookups, an unknown code falls back to EMPTY instead of null:
        // fromId(50) gives EMPTY and fromId(101) gives ROULETTE_EUROPEAN.
        GameRules result = byValue.get(Integer.valueOf(id));
        if (result == null) {
            result = GameRules.EMPTY;
        }
        return result;
    }
}
