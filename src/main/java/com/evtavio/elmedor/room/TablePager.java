/*
 * Pages through table views, keeping every page alive and intercepting touches only inside a
 * rectangle bounded by the activity's tableMetrics values. Exceptions from the base pager during
 * touch handling are swallowed.
 */
package com.evtavio.elmedor.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TablePager extends ViewPager
{
	RoomActivity activity;

	public TablePager(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.initPager();
	}

	private void initPager()
	{
		// A very large limit keeps every page attached instead of destroying off-screen pages.
		this.setOffscreenPageLimit(32768);
	}

	public void detachActivity() { this.activity = null; }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Touches outside the x range cocosTopOffsetA to cocosTopOffsetB and the y range
		// marginMedium to marginLarge, or with no activity set, are never intercepted, so they
		// reach the child views.
		if (this.activity == null ||
			(ev.getX() < this.activity.tableMetrics.cocosTopOffsetA) ||
			(ev.getX() > this.activity.tableMetrics.cocosTopOffsetB) ||
			(ev.getY() < this.activity.tableMetrics.marginMedium) ||
			(ev.getY() > this.activity.tableMetrics.marginLarge))
			return false;
		
		try { return super.onInterceptTouchEvent(ev); } catch (Exception e) { return false; }
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// A failing touch is reported as consumed.
		try { return super.onTouchEvent(ev); } catch (Exception e) { return true; }
	}

	public void setRoomActivity(RoomActivity activity) { this.activity = activity; }
}
