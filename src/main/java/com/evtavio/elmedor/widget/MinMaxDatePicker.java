/*
 * Wraps the platform date picker so the chosen date is clamped into an optional minimum and
 * maximum, with dates passed in and out as integers of the form year*10000 + month*100 + day using
 * a 1-based month. The picker is its own OnDateChangedListener, so every change reaches
 * onDateChanged, which copies it into currentDate, snaps it onto minDate or maxDate and forwards
 * the result to an optional changeListener. Setting a bound also clamps the current date at once
 * and passes the bound to the platform picker by reflection. The int 0 stands for no date.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.lang.reflect.Method;
import java.util.Calendar;

//******************************************************************************
public class MinMaxDatePicker extends DatePicker implements DatePicker.OnDateChangedListener {

	OnDateChangedListener changeListener;

	Calendar currentDate;
	Calendar maxDate;
	Calendar minDate;
	/**
	 * Set while onDateChanged is clamping, so a callback raised during clamping skips the clamp
	 * and only forwards the date.
	 */
	boolean updating;

	//--------------------------------------------------------------------------
	public MinMaxDatePicker(Context context, AttributeSet attrs) {

		super(context, attrs);
		initDate();
	}

	//--------------------------------------------------------------------------
	private int toDateInt(Calendar calendar) {

		// Calendar months start at 0, so one is added; the month lands in the hundreds place and
		// the day in the ones place.
		return calendar.get(Calendar.YEAR) * 10000 +
		(calendar.get(Calendar.MONTH) + 1) * 100 +
		calendar.get(Calendar.DAY_OF_MONTH);
	}

	//--------------------------------------------------------------------------
	private void fromDateInt(int date, Calendar calendar) {

		// Reverses toDateInt: dividing by 10000 gives the year, the remainder by 10000 divided by
		// 100 gives the 1-based month, shifted back by one, and the last two digits give the day;
		// other calendar fields, such as the time of day, keep their previous values.
		calendar.set(Calendar.YEAR, date / 10000);
		calendar.set(Calendar.MONTH, date % 10000 / 100 - 1);
		calendar.set(Calendar.DAY_OF_MONTH, date % 100);
	}

	//--------------------------------------------------------------------------
	private void initDate() {

		currentDate = Calendar.getInstance();
		// Starts on the current date and registers this object as the listener, which is how
		// onDateChanged sees every change.
		init(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
				currentDate.get(Calendar.DAY_OF_MONTH), this);
	}

	//--------------------------------------------------------------------------
	private void syncCurrentDate(Calendar fromDate) {

		// Keeps currentDate and the visible picker in step when a bound is applied.
		currentDate.setTimeInMillis(fromDate.getTimeInMillis());
		updateDate(fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH),
				fromDate.get(Calendar.DAY_OF_MONTH));
	}

	//--------------------------------------------------------------------------
	private void setSuperMaxDate(long timeMillis) {

	    try {
	        Method method = DatePicker.class.getDeclaredMethod("setMaxDate", new Class[]{
	        		long.class});
	        // Any failure, from the lookup to the call, is swallowed; the clamp in onDateChanged
	        // still applies because maxDate is already stored.
	        method.invoke(this, new Object[]{timeMillis});
	    } catch (Exception e) {
	        // Ignore exceptions, simply do not set a maxDate
	    }
	}

	//--------------------------------------------------------------------------
	private void setSuperMinDate(long timeMillis) {

	    try {
	        Method method = DatePicker.class.getDeclaredMethod("setMinDate", new Class[]{
	        		long.class});
	        method.invoke(this, new Object[]{timeMillis});
	    } catch (Exception e) {
	        // Ignore exceptions, simply do not set a minDate
	    }
	}

	//--------------------------------------------------------------------------
	public int getCurrentDate() {

		return toDateInt(currentDate);
	}

	//--------------------------------------------------------------------------
	public int getMaximumDate() {

		// Returns 0 when no maximum is set.
		return (maxDate == null) ? 0 : toDateInt(maxDate);
	}

	//--------------------------------------------------------------------------
	public int getMinimumDate() {

		return (minDate == null) ? 0 : toDateInt(minDate);
	}

	//--------------------------------------------------------------------------
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		if (!updating) {
			updating = true;

			currentDate.set(Calendar.YEAR, year);
			currentDate.set(Calendar.MONTH, monthOfYear);
			currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			// The minimum is checked first and the maximum second, so if the bounds cross, the
			// maximum wins.
			if (minDate != null && minDate.after(currentDate)) {
				syncCurrentDate(minDate);
			}

			if (maxDate != null && maxDate.before(currentDate)) {
				syncCurrentDate(maxDate);
			}

			updating = false;
		}

		// This also runs during a nested call and reports currentDate rather than the raw
		// arguments, so the listener sees the clamped value.
		if (changeListener != null) {
			changeListener.onDateChanged(view, currentDate.get(Calendar.YEAR),
					currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
		}
	}

	//--------------------------------------------------------------------------
	public void setChangeListener(OnDateChangedListener changeListener) {

		this.changeListener = changeListener;
	}

	//--------------------------------------------------------------------------
	public void setCurrentDate(int currentDate) {

		// 0 is ignored and leaves the current date unchanged.
		if (currentDate != 0) {
			fromDateInt(currentDate, this.currentDate);
			updateDate(this.currentDate.get(Calendar.YEAR),
					this.currentDate.get(Calendar.MONTH),
					this.currentDate.get(Calendar.DAY_OF_MONTH));
		}
	}

	//--------------------------------------------------------------------------
	public void setMaximumDate(int maximumDate) {

		if (maximumDate != 0) {
			if (maxDate == null) {
				maxDate = Calendar.getInstance();
			}

			fromDateInt(maximumDate, maxDate);
			// Re-runs the clamp on the picker's current date so that a date beyond the new bound
			// moves onto it.
			onDateChanged(this, getYear(), getMonth(), getDayOfMonth());

			setSuperMaxDate(maxDate.getTimeInMillis());
		} else {
			// 0 removes the bound that the clamp in onDateChanged uses.
			maxDate = null;
		}
	}

	//--------------------------------------------------------------------------
	public void setMinimumDate(int minimumDate) {

		if (minimumDate != 0) {
			if (minDate == null) {
				minDate = Calendar.getInstance();
			}

			fromDateInt(minimumDate, minDate);
			onDateChanged(this, getYear(), getMonth(), getDayOfMonth());

			setSuperMinDate(minDate.getTimeInMillis());
		} else {
			minDate = null;
		}
	}
}
