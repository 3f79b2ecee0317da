/*
 * Plain mutable holder for one settings row: a tag and texts, enabled and checked flags, a kind
 * taken from the SETTING_ constants, label and value arrays for list rows, and a nudge flag. The
 * ORIENTATION_ constants are defined alongside.
 */
package com.evtavio.elmedor;

public class SettingInfo {
	public static final int ORIENTATION_ANY = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_LANDSCAPE = 2;

	public static final int SETTING_SECTION = 0;
	public static final int SETTING_BOOLEAN = 1;
	public static final int SETTING_ACTION = 2;
	public static final int SETTING_LIST = 3;

	public boolean checked;
	public boolean enabled;
	public boolean showNudge;
	public String label;
	public String[] listLabels;
	public String[] listValues;
	public int tag;
	public String title;
	public int type;
	public String value;

	/**
	 * Stores every argument as given; the arrays are kept by reference, so later changes to them
	 * show through this object.
	 */
	public SettingInfo(int tag, String title, String label, String value, boolean enabled, boolean checked, int type, String[] listLabels, String[] listValues, boolean showNudge) {
		this.tag = tag;
		this.title = title;
		this.label = label;
		this.value = value;
		this.enabled = enabled;
		this.checked = checked;
		this.type = type;
		this.listLabels = listLabels;
		this.listValues = listValues;
		this.showNudge = showNudge;
	}
}
