/*
 * Keeps a process-wide singleton holding the latest grand total balance that native code pushes
 * through _onGrandTotalBalanceChanged. It forwards the simple total to registered listeners and
 * builds a popup with one row per currency, plus a separate arrow popup placed against an anchor
 * view. A balance counts as usable only when it is non-null and has at least one item. Otherwise
 * listeners are not told, no popup appears, and the getters fall back to 0 items and "...".
 */
package com.evtavio.elmedor.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GrandTotalBalanceHelper
{
	/**
	 * Created on the first getInstance call; that call also runs the native setup in the
	 * constructor.
	 */
	private static GrandTotalBalanceHelper instance = null;

	/**
	 * Null until the first native callback, then replaced as a whole on each update.
	 */
	private _GrandTotalBalance balance;
	
	/**
	 * A HashSet, so adding the same listener twice registers it once and one removeListener call
	 * drops it.
	 */
	private Set<OnSimpleTotalChangedListener> listeners = new HashSet<OnSimpleTotalChangedListener>();
	
	public interface OnSimpleTotalChangedListener {
		void onSimpleTotalChanged(String total);
	}
		
	private GrandTotalBalanceHelper()
	{
		this.balance = null;
		createCPPFacade();
	}

	public static GrandTotalBalanceHelper getInstance()
	{
		if (instance == null)
			instance = new GrandTotalBalanceHelper();
		return instance;
	}

	private void notifyListeners() 
	{
		// Listeners are notified only when the balance is non-null and valid, so an update with no
		// items stays silent.
		if (!(balance == null || !balance.isValid())) {
			for (OnSimpleTotalChangedListener listener : listeners)
				listener.onSimpleTotalChanged(balance.simpleGrandTotal);
		}
	}
	
	@SuppressWarnings("unused") // called by C++
	public void _onGrandTotalBalanceChanged(_GrandTotalBalance grandTotalBalance)
	{
		// The balance is stored before notifying, so a listener that calls getSimpleGrandTotal
		// sees the new value.
		this.balance = grandTotalBalance;
		notifyListeners();
	}

	public void addListener(OnSimpleTotalChangedListener listener) 
	{
		listeners.add(listener);
	}

	public void showBalancePopup(final Activity activity, View view, boolean anchorAtTop)
	{
		// With no valid balance nothing is inflated or shown.
		if(balance == null || !balance.isValid())
			return;
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		
		int arrowWidth = activity.getResources().getDimensionPixelSize(R.dimen.GrandTotalPopopArrowWidth);
		int arrowHeight = activity.getResources().getDimensionPixelSize(R.dimen.GrandTotalPopopArrowHeight);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;

		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popupView = inflater.inflate(R.layout.lobby_grand_total_popout, null);
		TextView totalTextView = (TextView) popupView.findViewById(R.id.title);
		totalTextView.setText(balance.grandTotal);
		
		TextView cashierTextView = (TextView) popupView.findViewById(R.id.go_to_cashier);
		cashierTextView.setText(ElmeDorApp.getInstance().translate("TXTCLI_Go_to_Cashier_for_more_informa_ELL"));
		
		TableLayout tableLayout = (TableLayout) popupView.findViewById(R.id.balance_table);
		// Adds one table row per balance item, in the order native code supplied them.
		for (_GrandTotalBalanceItem item : balance.grandTotalBalanceItems)
		{
			TableRow tableRow = (TableRow) inflater.inflate(R.layout.lobby_grand_total_item, null);
			TextView currencyTextView = (TextView) tableRow.findViewById(R.id.currency);
			currencyTextView.setText(item.currency);
			TextView valueTextView = (TextView) tableRow.findViewById(R.id.value);
			valueTextView.setText(item.balance);
			tableLayout.addView(tableRow);
		}
		
		final PopupWindow balancePopup = new PopupWindow(popupView);
		balancePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width as a fraction of the screen; for example, a 1080 px phone gives 810 and a 2000 px
		// tablet gives 800.
		double widthMultiplier = DeviceInfoAndroid.getInstance()._isTablet() ? 0.4: 0.75;
		int popupWidth = (int) ((double) screenWidth * widthMultiplier);
		balancePopup.setWidth(popupWidth);
		
		balancePopup.setOutsideTouchable(true);
		balancePopup.setFocusable(true);
		balancePopup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.lobby_grand_total_bg));
		balancePopup.setAnimationStyle(android.R.style.Animation);
		
		// Measured without constraints so that the measured width and height exist for the offset
		// maths before the popup is shown.
		popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		final PopupWindow arrowPopup;
		if(anchorAtTop)
		{
			View arrowView = inflater.inflate(R.layout.lobby_grand_total_arrow_up, null);
			arrowPopup = new PopupWindow(arrowView);
		}
		else
		{
			View arrowView = inflater.inflate(R.layout.lobby_grand_total_arrow_down, null);
			arrowPopup = new PopupWindow(arrowView);
		}
		
		arrowPopup.setWidth(arrowWidth);
		arrowPopup.setHeight(arrowHeight);
		arrowPopup.setOutsideTouchable(true);
		arrowPopup.setFocusable(true);
		arrowPopup.setAnimationStyle(android.R.style.Animation);
		
		// Centers the arrow on the anchor; for example, an anchor 200 px wide and an arrow 40 px
		// wide give 80.
		int arrowXOffset = (view.getWidth() - arrowWidth) / 2;
		// Offset from the anchor's left edge that centers the popup on screen. For example, screen
		// 1080, popup 810 and anchor at x=700 give -(700 - 135) = -565, which places the popup's
		// left edge at x=135.
		int popupXOffset = -(location[0] - (screenWidth - popupWidth) / 2);
		if(popupXOffset + popupView.getMeasuredWidth() <= arrowXOffset)
		{
			// Popup would end before the arrow, so shift it by the arrow offset.
			popupXOffset += arrowXOffset;
		}
		
		// showAsDropDown measures from the anchor's bottom edge. When anchored at the top the
		// arrow sits directly below the anchor; otherwise it moves up by the anchor height plus
		// the arrow height, to just above the anchor.
		int yOffsetArrow = !anchorAtTop ? -(view.getHeight() + arrowHeight) : 0;
		arrowPopup.showAsDropDown(view, arrowXOffset, yOffsetArrow);
		
		// The popup sits below the arrow, or above it by adding its own measured height to the
		// upward shift.
		int yOffset = !anchorAtTop ? -(view.getHeight() + arrowHeight + popupView.getMeasuredHeight()) : arrowHeight;
		balancePopup.showAsDropDown(view, popupXOffset, yOffset);
		
		// Any touch on either popup dismisses both; returning false still lets the touch be
		// handled normally.
		balancePopup.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				balancePopup.dismiss();
				arrowPopup.dismiss();
				return false;
			}
		});
		
		arrowPopup.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				balancePopup.dismiss();
				arrowPopup.dismiss();
				return false;
			}
		});
	}
	
	public int getBalanceItemCount()
	{
		return balance != null && balance.isValid() ? balance.grandTotalBalanceItems.size() : 0;
	}
	
	public String getSimpleGrandTotal() 
	{
		return balance != null && balance.isValid() ? balance.simpleGrandTotal : "...";
	}
	
	public void removeListener(OnSimpleTotalChangedListener listener) 
	{
		listeners.remove(listener);
	}

	/**
	 * Built by native code. All its fields are final, so a change arrives as a new object rather
	 * than as a change to this one.
	 */
	private final static class _GrandTotalBalance
	{
		public final String grandTotal;
		public final String simpleGrandTotal;
		public final ArrayList<_GrandTotalBalanceItem> grandTotalBalanceItems = new ArrayList<_GrandTotalBalanceItem>();
		
		public _GrandTotalBalance(String grandTotal, String simpleGrandTotal, _GrandTotalBalanceItem[] items)
		{
			this.grandTotal = grandTotal;
			this.simpleGrandTotal = simpleGrandTotal;	
			// Copies the array into the list; a null array makes Collections.addAll throw a
			// NullPointerException.
			Collections.addAll(this.grandTotalBalanceItems, items);
		}
		
		public boolean isValid()
		{
			// The list is set at declaration, so in practice validity means at least one item.
			return grandTotalBalanceItems != null && !grandTotalBalanceItems.isEmpty();
		}
	}
	
	/**
	 * One currency row; both strings are shown exactly as supplied.
	 */
	private static class _GrandTotalBalanceItem
	{
		public final String currency;
		public final String balance;
		
		public _GrandTotalBalanceItem(String currency, String balance)
		{
			this.currency = currency;
			this.balance = balance;
		}
	}

	private native long createCPPFacade();
}
