package com.evtavio.elmedor;

/**
 * The same attribute array as Styleables, under the name EditComboBox reads.
 */
public final class Styleable {
    /**
     * This is the same array object, not a copy, so both names always hold the same order.
     */
    public static final int[] Elmedor = Styleables.Elmedor;

    private Styleable() {
    }
}
