/*
 * Holds the state of a dialog by name. For each target it stores text, dates, selection,
 * visibility, and an optional web view or formatted content.
 */
package com.evtavio.elmedor.dialog;

import android.text.Spannable;

import com.evtavio.elmedor.PYRWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogData {

    public String name;
    /**
     * Targets are keyed by any object, so lookups depend on that key type's equals and hashCode.
     */
    public Map<Object, DialogTarget> targets = new HashMap<Object, DialogTarget>();

    public static class DialogTarget {

		public int date;
		public int state;
		public int cursor;
		public int curIndex;
		public String text;
		public String curSel;
		public List<com.evtavio.elmedor.widget.MultiLineText> lines;
		public boolean enabled;
		public PYRWebView webView;
		public Spannable html;
		public String hint;
		public int visibility;
		public int minDate;
		public int maxDate;

	}

}
