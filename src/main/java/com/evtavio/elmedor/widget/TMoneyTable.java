/*
 * Works the same as its parent table and differs only in the row layout it inflates.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evtavio.elmedor.net.R;

//******************************************************************************
public class TMoneyTable extends NameValueTable {

	//--------------------------------------------------------------------------
	public TMoneyTable(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	//--------------------------------------------------------------------------
	@Override
	protected int getTableRowLayout() {

		// This layout must still hold TextViews tagged left and right, because rebuildRows looks
		// them up.
		return R.layout.tmoneytable_row;
	}
}
