package com.evtavio.elmedor;

import com.evtavio.elmedor.net.R;

/**
 * Attribute arrays for obtainStyledAttributes. The readers switch on TypedArray.getIndex, which is
 * the position in Elmedor, so the order below is fixed; public.xml gives the attrs ascending ids
 * in this order, as obtainStyledAttributes needs.
 */
public final class Styleables {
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

    public static final int Elmedor_selectedColor = 0;
    public static final int Elmedor_selectedTextColor = 1;
    public static final int Elmedor_dialogBackground = 2;
    public static final int Elmedor_scrollDisabled = 3;
    public static final int Elmedor_textPosition = 4;
    public static final int Elmedor_promptText = 5;
    public static final int Elmedor_iconDrawable = 6;
    public static final int Elmedor_normalColor = 7;
    public static final int Elmedor_normalTextColor = 8;
    public static final int Elmedor_pressedColor = 9;
    public static final int Elmedor_pressedTextColor = 10;
    public static final int Elmedor_strokeColor = 11;
    public static final int Elmedor_titleText = 12;
    public static final int Elmedor_triangleColor = 13;

    private Styleables() {
    }
}
