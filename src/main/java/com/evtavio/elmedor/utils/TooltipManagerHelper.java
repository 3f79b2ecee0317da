/*
 * Gives Java-side types to tooltip ids that come from native code, and gates when the home page is
 * first presented. TooltipId takes each constant's int from a native getter and maps ints back to
 * constants. _TooltipData wraps one tooltip's id and text with its display options.
 * HomePresentationGate counts home visits and calls the native presentation hook once.
 */
package com.evtavio.elmedor.utils;

import com.evtavio.elmedor.widget.TooltipView;

import java.util.HashMap;

public class TooltipManagerHelper {
	/* ----------------------------------------------
	 * TYPES
	 * ---------------------------------------------- */
	public static class _TooltipData {
		/**
		 * Unknown ids become INVALID rather than null.
		 */
		public final TooltipId tooltipId;
		public final String text;
		public TooltipView.ArrowMode arrowMode = TooltipView.ArrowMode.TOP;
		public final boolean applyViewMask;
		
		public _TooltipData(int id, String text) {
			tooltipId = TooltipId.fromValue(id);
			this.text = text;
			// Fixed at construction from the id; it is false only for TOOLTIP_ANY_HOME_RETURN_3.
			applyViewMask = hasViewMask();
		}
		
		public void setArrowMode(TooltipView.ArrowMode arrowMode) {
			this.arrowMode = arrowMode;
		}
		
		private boolean hasViewMask() {
			boolean showViewMask = true;
			
			switch (tooltipId) {
				case TOOLTIP_ANY_HOME_RETURN_3:
					showViewMask = false;
					break;
				default:
					break;
			}
			
			return showViewMask;
		}
		
		public boolean isDrawerTooltip() {
			switch (tooltipId) {
				case TOOLTIP_ANY_HOME_RETURN_1:
				case TOOLTIP_PLAY_HOME_RETURN_2:
					return true;
				default:
					return false;
			}
		}
	}
	
	/**
	 * The class that manages the home screen presentation rules:
	 * the home page is presented once the home screen has been visited 3 times.
	 **/
	public static class HomePresentationGate {
		/**
		 * Static state shared by all callers: ready and count track visits, and presented stops
		 * further counting once the home page has been presented.
		 */
		private static boolean ready = false;
		private static boolean presented = false;
		private static int count = 0;
		
		/**
		 * Restarts the count but leaves presented set, so after a presentation further visits
		 * still do nothing.
		 */
		public static void resetReady() {
			ready = false;
			count = 0;
		}
		
		public static void recordVisit(int id) {
			if (!presented) {
				// The pre-increment makes the third visit the trigger: counts 1 and 2 leave ready
				// false, and count 3 presents the home page.
				ready = (++count >= 3);
				if (ready) {
					presentHome(id);
				}
			}
		}
		
		private static void presentHome(int id) {
			presented = true;
			TooltipManagerHelper.onHomePagePresentation(id);
		}
		
		/**
		 * Presents at once regardless of the count, and sets presented so recordVisit stops
		 * counting.
		 */
		public static void forcePresent(int id) {
			presentHome(id);
		}
		
		public static void resetPresented() {
			presented = false;
			count = 0;
		}
	}
	
	public enum TooltipId {
		/**
		 * Every value except INVALID comes from a native getter while the enum initializes, so the
		 * native library has to be loaded before TooltipId is first used. INVALID holds
		 * Integer.MIN_VALUE.
		 */
		INVALID(0x80000000),
		TOOLTIP_SAG_HOME_1(getTooltipSAGHome1()),
		TOOLTIP_CASH_HOME_1(getTooltipCashHome1()),
		TOOLTIP_MTT_HOME_1(getTooltipMTTHome1()),
		TOOLTIP_ZOOM_HOME_1(getTooltipZOOMHome1()),
		TOOLTIP_SNG_HOME_1(getTooltipSNGHome1()),
		TOOLTIP_BTC_HOME_1(getTooltipBTCHome1()),
		TOOLTIP_KO_POKER_HOME_1(getTooltipKOPOKERHome1()),
		TOOLTIP_PLAY_HOME_RETURN_1(getTooltipPlayHomeReturn1()),
		TOOLTIP_PLAY_HOME_RETURN_2(getTooltipPlayHomeReturn2()),
		TOOLTIP_ANY_HOME_RETURN_1(getTooltipAnyHomeReturn1()),
		TOOLTIP_ANY_HOME_RETURN_2(getTooltipAnyHomeReturn2()),
		TOOLTIP_ANY_HOME_RETURN_3(getTooltipAnyHomeReturn3());
		
		private static HashMap<Integer, TooltipId> idsByValue;
		
		static {
			idsByValue = new HashMap<Integer, TooltipId>();
			for (TooltipId id : TooltipId.values()) {
				// Runs after all constants exist; if two constants got the same native value,
				// lookup returns the one declared later.
				idsByValue.put(id.value, id);
			}
		}
		
		public final int value;
		
		private TooltipId(int id) {
			value = id;
		}
		
		static private TooltipId fromValue(int id) {
			TooltipId val = idsByValue.get(id);
			if (val == null) {
				val = INVALID;
			}
			return val;
		}
		
		private static native int getTooltipSAGHome1();
		
		private static native int getTooltipCashHome1();
		
		private static native int getTooltipMTTHome1();
		
		private static native int getTooltipZOOMHome1();
		
		private static native int getTooltipSNGHome1();
		
		private static native int getTooltipBTCHome1();
		
		private static native int getTooltipKOPOKERHome1();
		
		private static native int getTooltipPlayHomeReturn1();
		
		private static native int getTooltipPlayHomeReturn2();
		
		private static native int getTooltipAnyHomeReturn1();
		
		private static native int getTooltipAnyHomeReturn2();
		
		private static native int getTooltipAnyHomeReturn3();
		
	}
	
	/*! Call when the home page is to be presented to the user
	 */
	private static native void onHomePagePresentation(int id);
	
	public static native void userDismissTooltip(int id);
	
	public static native String getToolTipName(int id);
}
