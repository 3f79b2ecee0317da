/*
 * Shows a short list of rows in a vertical LinearLayout, without scrolling or view recycling, and
 * lets the user select one row by tapping it. setItems fills the nested RowAdapter and notifies
 * it, and the registered ListDataObserver then rebuilds every child view, putting one-pixel
 * dividers between rows and giving each row its position as its view id. onClick and
 * setSelectedItem both use that id to map a row view back to its adapter item, highlight it with
 * selectedColor and clear the previous highlight. getArrayAdapter creates the adapter lazily, so
 * getItemCounts, setSelectedIndex and setSelectedItem need setItems or getArrayAdapter to have run
 * first.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.net.R;

import java.util.ArrayList;

//******************************************************************************
public class LinearListView extends LinearLayout implements View.OnClickListener {

	//--------------------------------------------------------------------------
	public interface OnItemClickListener {

		/**
		 * Called after a tap has updated the selection, so getSelectedIndex and getSelectedItem
		 * already return the tapped row.
		 */
		void onItemClick(LinearListView linearListView);
	}

	//--------------------------------------------------------------------------
	public class RowAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		/**
		 * The constructor keeps the passed list itself, so addRow and clearRows act directly on
		 * that list object.
		 */
		ArrayList<MultiLineText> rows;

		//----------------------------------------------------------------------
		public RowAdapter(Context context, ArrayList<MultiLineText> rows) {

			// A null list is replaced by an empty one so getCount and addRow never work on null.
			this.rows = (rows != null) ? rows : new ArrayList<>();
			inflater = LayoutInflater.from(context);
		}

		//----------------------------------------------------------------------
		public void addRow(MultiLineText row) {

			rows.add(row);
		}

		//----------------------------------------------------------------------
		public void clearRows() {

			rows.clear();
		}

		//----------------------------------------------------------------------
		@Override
		public int getCount() {

			return rows.size();
		}

		//----------------------------------------------------------------------
		@Override
		public Object getItem(int position) {

			return rows.get(position);
		}

		//----------------------------------------------------------------------
		@Override
		public long getItemId(int position) {

			return position;
		}

		//----------------------------------------------------------------------
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout rowView;
			MultiLineText row;

			if (convertView == null) {
				// The layout comes from the outer view's rowLayoutId, so setRowLayoutId affects
				// only rows built after it is called.
				rowView = (LinearLayout)inflater.inflate(rowLayoutId, parent, false);
			} else {
				rowView = (LinearLayout)convertView;
			}

			row = rows.get(position);
			// Each child of the row layout is cast to a TextView and gets the line at the same
			// index, so the layout must not have more children than the row has lines; a
			// two-TextView layout shows lines[0] and lines[1].
			for (int ii = 0; ii < rowView.getChildCount(); ii++) {
				TextView textView = (TextView)rowView.getChildAt(ii);
				textView.setText(row.lines[ii]);
			}
			rowView.setOnClickListener(LinearListView.this);

			return rowView;
		}
	}

	View selectedView;

	RowAdapter adapter;
	int selectedColor;
	String selectedItem = "";
	/**
	 * -1 means no selection; otherwise it is the row position, which is also the id of the row's
	 * view.
	 */
	int selectedIndex = -1;
	OnItemClickListener itemClickListener;
	int rowLayoutId = R.layout.simple_list_row_1;

	ListDataObserver observer = new ListDataObserver();

	//--------------------------------------------------------------------------
	private class ListDataObserver extends DataSetObserver {

		@Override
		public void onChanged() {

			View childView;

			// Children are rebuilt from scratch on every change, so one notifyDataSetChanged
			// creates one view per row plus one per gap.
			removeAllViews();

			for (int ii = 0; ii < adapter.getCount(); ii++) {
				// Dividers go only between rows: 3 rows give 5 children in the order row, divider,
				// row, divider, row.
				if (ii > 0) {
					childView = new View(getContext());
					childView.setBackgroundResource(R.color.DividerColor);
					addView(childView, LayoutParams.MATCH_PARENT, 1);
				}
				childView = adapter.getView(ii, null, LinearListView.this);

				// The id equals the adapter position, and onClick and setSelectedItem rely on this
				// to find a row's item; dividers keep the default id and get no click listener.
				childView.setId(ii);
				LinearListView.this.addView(childView, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				childView.setOnClickListener(LinearListView.this);
			}

			// Rebuilt rows start unhighlighted, so the stored selection is cleared to match.
			selectedItem = "";
			selectedIndex = -1;
			super.onChanged();
		}

		//----------------------------------------------------------------------
		@Override
		public void onInvalidated() {

			// Drops all rows but leaves the adapter contents and the selection fields as they are.
			removeAllViews();
			super.onInvalidated();
		}
	}

	//--------------------------------------------------------------------------
	public LinearListView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initView();
	}

	//--------------------------------------------------------------------------
	private void initView() {

		setOrientation(LinearLayout.VERTICAL);

		// Default highlight; setSelectedItemColor can replace it.
		selectedColor = ContextCompat.getColor(getContext(), R.color.LinearListSelection);
	}

	//--------------------------------------------------------------------------
	public void setItems(ArrayList<String> labels, ArrayList<String[]> lines) {

		// Makes sure the adapter exists and the observer is registered before any row is added.
		adapter = getArrayAdapter();

		adapter.clearRows();
		// labels and lines are parallel, with row ii pairing lines.get(ii) and labels.get(ii); the
		// loop runs over labels, so lines needs at least as many entries.
		for (int ii = 0; ii < labels.size(); ii++) {
			adapter.addRow(new MultiLineText(lines.get(ii), labels.get(ii)));
		}

		adapter.notifyDataSetChanged();
		// An empty lines list disables the view.
		setEnabled(lines.size() > 0);
	}

	//--------------------------------------------------------------------------
	public RowAdapter getArrayAdapter() {

		if (adapter == null) {
			// Lazy creation registers the observer exactly once; the direct onChanged call builds
			// the empty state and resets the selection.
			adapter = new RowAdapter(getContext(), null);
			adapter.registerDataSetObserver(observer);
			observer.onChanged();
		}
		return adapter;
	}

	/**
	 * Returns the count of items in the list
	 */
	//--------------------------------------------------------------------------
	public int getItemCounts() {

		// Needs the adapter to exist already.
		return adapter.getCount();
	}

	/**
	 * Returns the index of the currently selected item, or -1.
	 *
	 * - the first item has index 0
	 *
	 * @return int              Index of the selected item
	 */
	//--------------------------------------------------------------------------
	public int getSelectedIndex() {

		return selectedIndex;
	}

	/**
	 * Returns the text of the currently selected item or an empty string.
	 *
	 * @return String           The name of the selected item
	 */
	//--------------------------------------------------------------------------
	public String getSelectedItem() {

		return selectedItem;
	}

	//--------------------------------------------------------------------------
	@Override
	public void onClick(View view) {

		if (selectedView != null) {
			selectedView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}

		selectedView = view;
		// The row's id is its position: tapping the third row gives id 2 and the label of item 2.
		selectedIndex = view.getId();
		selectedItem = ((MultiLineText)adapter.getItem(selectedIndex)).label;

		view.setBackgroundColor(selectedColor);

	    if (itemClickListener != null) {
	    	itemClickListener.onItemClick(this);
	    }
	}

	//--------------------------------------------------------------------------
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {

		this.itemClickListener = itemClickListener;
	}

	//--------------------------------------------------------------------------
	public void setRowLayoutId(int rowLayoutId) {

		this.rowLayoutId = rowLayoutId;
	}

	//--------------------------------------------------------------------------
	public void setSelectedIndex(int index) {

		// Calls with an empty list or a negative index are ignored; the selection is made through
		// the item's label.
		if (adapter.getCount() > 0 && index >= 0) {
			setSelectedItem(((MultiLineText)adapter.getItem(index)).label);
		}
	}

	/**
	 * Sets the selected list item and highlights its row.
	 *
	 *  - no row is highlighted if no item has the given name
	 *
	 * @param itemName          Name of the item to be selected
	 */
	//--------------------------------------------------------------------------
	public void setSelectedItem(String itemName) {

		// The name is stored even when no row matches, and selectedIndex then keeps its previous
		// value.
		selectedItem = itemName;

	    if (selectedView != null) {
			// The old highlight is cleared before the search.
			selectedView.setBackgroundResource(android.R.color.transparent);
	    }

	    // The loop does not stop at a match, so with repeated labels selectedIndex ends at the
	    // last matching row.
	    for (int ii = 0; ii < adapter.getCount(); ii++) {
	    	String item = ((MultiLineText)adapter.getItem(ii)).label;
	    	if (item.equals(itemName)) {
				selectedIndex = ii;
				// findViewById finds the row because row ids are positions and divider ids never
				// equal one.
				selectedView = findViewById(ii);
				selectedView.setBackgroundColor(selectedColor);
	    	}
	    }
	}

	//--------------------------------------------------------------------------
	public void setSelectedItemColor(int color) {

		selectedColor = color;
	}
}
