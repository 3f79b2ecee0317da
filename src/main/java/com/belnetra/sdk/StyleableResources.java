/*
 * Groups the attribute ID arrays for three styleable sets, BelneTraView, BelneTraWebHistory and
 * FloatLabelLayout, with index constants giving each named attribute's position in its array. For
 * example, BelneTraView[BelneTraView_apiKey] is BelneTraView[0], which is 2130903081.
 */
package com.belnetra.sdk;

public final class StyleableResources {
	/**
	 * Entries in each array are in ascending order, and the index constants below depend on that
	 * order. Reordering an array without renumbering its indices points names at the wrong
	 * attribute.
	 */
	public static final int[] BelneTraView                 = new int[]{2130903081, 2130903323, 2130903394};
	public static final int[] BelneTraWebHistory           = new int[]{2130903209, 2130903212, 2130903273, 2130903274, 2130903275, 2130903276,
			2130903349, 2130903350, 2130903396, 2130903397, 2130903398, 2130903399};
	public static final int[] FloatLabelLayout             = new int[]{2130903192, 2130903193};
	/**
	 * Indices 0 to 2 of the three-entry BelneTraView array.
	 */
	public static final int BelneTraView_apiKey                 = 0;
	public static final int BelneTraView_serverSet              = 1;
	public static final int BelneTraView_useWebViewHistory      = 2;
	/**
	 * Indices 0 to 11 cover all twelve BelneTraWebHistory entries; adding an attribute needs both
	 * a new array entry and a new index.
	 */
	public static final int BelneTraWebHistory_historyBackgroundColor = 0;
	public static final int BelneTraWebHistory_html              = 1;
	public static final int BelneTraWebHistory_operatorBackgroundColor = 2;
	public static final int BelneTraWebHistory_operatorSenderColor = 3;
	public static final int BelneTraWebHistory_operatorTextColor = 4;
	public static final int BelneTraWebHistory_operatorTimeColor = 5;
	public static final int BelneTraWebHistory_systemBackgroundColor = 6;
	public static final int BelneTraWebHistory_systemTextColor   = 7;
	public static final int BelneTraWebHistory_visitorBackgroundColor = 8;
	public static final int BelneTraWebHistory_visitorSenderColor = 9;
	public static final int BelneTraWebHistory_visitorTextColor  = 10;
	public static final int BelneTraWebHistory_visitorTimeColor  = 11;
	/**
	 * Positions in the two-entry FloatLabelLayout array: side padding at 0 and text appearance at
	 * 1.
	 */
	public static final int FloatLabelLayout_floatLabelSidePadding = 0;
	public static final int FloatLabelLayout_floatLabelTextAppearance = 1;

}
