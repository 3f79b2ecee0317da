package com.evtavio.elmedor;

import com.evtavio.elmedor.net.R;

/**
 * Attribute arrays for obtainStyledAttributes. The readers switch on TypedArray.getIndex, which is
 * the position in Elmedor, so the order below is fixed; public.xml gives the attrs ascending ids
 * in this order, as obtainStyledAttributes needs.
 */
public final class Styleables {
    /**
     * A new attr must go at the place matching its id order, and each reader's index cases must
     * move with it. Otherwise values map to the wrong attribute.
     */
    public static final int[] Elmedor = {
            R.attr.selectedColor,
            R.attr.selectedTextColor,
            R.attr.dialogBackground,
            R.attr.scrollDisabled,
            R.attr.textPosition,
            R.attr.promptText,
            R.attr.iconDrawable,
            R.attr.normalColor,
            R.attr.normalTextColor,
            R.attr.pressedColor,
            R.attr.pressedTextColor,
            R.attr.strokeColor,
            R.attr.titleText,
            R.attr.triangleColor
    };

    private Styleables() {
    }
}
