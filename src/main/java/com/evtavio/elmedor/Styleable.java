package com.evtavio.elmedor;

/**
 * The same attribute array and indices as Styleables, under the name EditComboBox reads.
 */
public final class Styleable {
    public static final int[] Elmedor = Styleables.Elmedor;

    public static final int Elmedor_selectedColor = Styleables.Elmedor_selectedColor;
    public static final int Elmedor_selectedTextColor = Styleables.Elmedor_selectedTextColor;
    public static final int Elmedor_dialogBackground = Styleables.Elmedor_dialogBackground;
    public static final int Elmedor_scrollDisabled = Styleables.Elmedor_scrollDisabled;
    public static final int Elmedor_textPosition = Styleables.Elmedor_textPosition;
    public static final int Elmedor_promptText = Styleables.Elmedor_promptText;
    public static final int Elmedor_iconDrawable = Styleables.Elmedor_iconDrawable;
    public static final int Elmedor_normalColor = Styleables.Elmedor_normalColor;
    public static final int Elmedor_normalTextColor = Styleables.Elmedor_normalTextColor;
    public static final int Elmedor_pressedColor = Styleables.Elmedor_pressedColor;
    public static final int Elmedor_pressedTextColor = Styleables.Elmedor_pressedTextColor;
    public static final int Elmedor_strokeColor = Styleables.Elmedor_strokeColor;
    public static final int Elmedor_titleText = Styleables.Elmedor_titleText;
    public static final int Elmedor_triangleColor = Styleables.Elmedor_triangleColor;

    private Styleable() {
    }
}
