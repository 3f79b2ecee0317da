/*
 * Shows pairs of strings as table rows, with the key in a view tagged "left" and the value in a
 * view tagged "right". Data comes in through setData or from a DialogTarget in populate; both
 * replace the two parallel arrays and rebuild all rows. fillDialogData writes the arrays back into
 * a target, and subclasses pick the row layout through getTableRowLayout.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.DialogData;
import com.evtavio.elmedor.net.R;

import java.util.ArrayList;

//******************************************************************************
public class NameValueTable extends TableLayout {

	/**
	 * Parallel to values: index ii of each array makes up one row.
	 */
	protected String[] keys;
	protected String[] values;

	//--------------------------------------------------------------------------
	public NameValueTable(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	//--------------------------------------------------------------------------
	protected void rebuildRows() {

		TableRow row;

		removeAllViews();
		// Runs over keys, so values must be at least as long, and the row layout must contain
		// TextViews tagged left and right.
		for (int ii = 0; ii < keys.length; ii++) {
			// Inflated with no parent, so each row is attached only by the addView below.
			row = (TableRow)inflate(getContext(), getTableRowLayout(), null);
			TextView keyView = (TextView)row.findViewWithTag("left");
			keyView.setText(ElmeDorApp.formatHtml(keys[ii]));
			TextView valueView = (TextView)row.findViewWithTag("right");
			valueView.setText(ElmeDorApp.formatHtml(values[ii]));
			addView(row);
		}
	}

	//--------------------------------------------------------------------------
	public void populate(DialogData.DialogTarget dialogTarget) {

		// Each line's first text becomes the key and its label becomes the value.
		values = new String[dialogTarget.lines.size()];
		keys = new String[dialogTarget.lines.size()];
		for (int ii = 0; ii < values.length; ii++) {
			values[ii] = dialogTarget.lines.get(ii).label;
			keys[ii] = dialogTarget.lines.get(ii).lines[0];
		}
		rebuildRows();
	}

	//-------------------------------------------------------------------------
	public DialogData.DialogTarget fillDialogData(DialogData.DialogTarget dialogTarget) {

		// If no data has been set, the target is returned unchanged.
		if (values != null) {
			dialogTarget.lines = new ArrayList<>();
			for (int ii = 0; ii < values.length; ii++) {
				dialogTarget.lines.add(new MultiLineText(keys[ii], values[ii], null));
			}
		}

		return dialogTarget;
	}

	//--------------------------------------------------------------------------
	public void setData(String[] keys, String[] values) {

		this.keys = keys;
		this.values = values;

		rebuildRows();
	}

	//--------------------------------------------------------------------------
	protected int getTableRowLayout() {

		return R.layout.namevaluetable_row;
	}
}
