/*
 * Shows the store items from the native "in_app_store_item_list" as a grid of clickable cells. The
 * number of columns depends on display width and the width of a cell background. Each cell's
 * ribbon background, chip image, texts and tag come from the columns of one list row, and a click
 * sends the tag back to native code. The grid is rebuilt on every data refresh.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class InAppStoreDialog extends AdvancedDialog {
	
	/**
	 * Indexed by list column 5; an unparsable value falls back to entry 0.
	 */
	static final int[] ribbonDrawables = new int[] {
		R.drawable.in_app_bg_0,
		R.drawable.in_app_bg_1,
		R.drawable.in_app_bg_2
	};
	
	/**
	 * Indexed by list column 3; an unparsable value falls back to entry 0.
	 */
	static final int [] chipDrawables = new int[] {
		R.drawable.chips_0,
		R.drawable.chips_1,
		R.drawable.chips_2,
		R.drawable.chips_3,
		R.drawable.chips_4,
		R.drawable.chips_5,
		R.drawable.chips_6
	};
	
	private class CellClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// The tag holds column 0 of the item's row, set when the cell is built.
			clickSourceAndRefresh(nativeHandle, v.getTag().toString());
		}
		
	}
	
	private void bindCellText(View cell, int itemView, int rowIndex, int columnId, boolean toUpperCase) {
		String buttonText = getListText(nativeHandle, "in_app_store_item_list", rowIndex, columnId);
		
		if (toUpperCase) {
			buttonText = ElmeDorApp.toUpperNormalized(buttonText);
		}
		
		TextView tv = (TextView)cell.findViewById(itemView);
		tv.setTypeface(ElmeDorApp.getInstance().getBoldTypeface());
		// A null text from native code is shown as empty rather than passed to the HTML formatter.
		tv.setText(ElmeDorApp.formatHtml(buttonText != null ? buttonText : ""));
	}
	
	private int getColumnCount() {
		Context context = ElmeDorApp.getInstance().getApplicationContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		Point size = new Point();
		display.getSize(size);
		
		// Example: a 1080-pixel-wide display minus the 30-pixel margin leaves 1050; with a
		// 300-pixel cell that gives 3 columns, and never more than 4.
		size.x -= 15 * 2;
		return Math.min(size.x / cellWidth, 4);
	}
	
	private int cellWidth;
	private CellClickListener cellClickListener;
	
	@Override
	protected void onInitView(View dialogContent) {
		super.onInitView(dialogContent);
		
		cellClickListener = new CellClickListener();
		
		Context context = ElmeDorApp.getInstance().getApplicationContext();
		// Cell width is the intrinsic pixel width of the first ribbon drawable; getColumnCount
		// depends on it being set here before _refreshData runs.
		cellWidth = ContextCompat.getDrawable(context, R.drawable.in_app_bg_0).getIntrinsicWidth();
		
		_refreshData();
	}
	
	@Override
	public void _refreshData() {
		ViewGroup dashboard = (ViewGroup)contentView.findViewById(R.id.in_app_dashboard);
		
		// The dashboard is emptied on every refresh so the grid is built from scratch.
		dashboard.removeAllViews();
		
		int nItems = getListRowCount(nativeHandle, "in_app_store_item_list");
	
		LinearLayout.LayoutParams cellLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		LinearLayout currentRow = null;
		
		if (nItems > 0) {
			((View)contentView.findViewById(R.id.in_app_spinner)).setVisibility(View.GONE);
			((View)contentView.findViewById(R.id.in_app_wait_title)).setVisibility(View.GONE);
		}
		
		int nColumns = getColumnCount();
		// Example: 5 items and 3 columns start rows at items 0 and 3; the second row holds 2 cells
		// but keeps a weight sum of 3, so its cells stay the same width as above.
		nColumns = Math.min(nColumns, nItems);
		
		for (int i = 0; i < nItems; ++ i) {
			if (i % nColumns == 0) {
				currentRow = (LinearLayout)inflater.inflate(R.layout.dialog_inappstore_list_row, null);
				currentRow.setWeightSum(nColumns);
				dashboard.addView(currentRow);
			}
			
			View cell = inflater.inflate(R.layout.dialog_inappstore_list_cell, null);
			cell.setOnClickListener(cellClickListener);
			
			int bgIndex = 0;
			
			try {
				// An empty or non-numeric ribbon value leaves index 0 and logs the failure.
				bgIndex = Integer.parseInt(getListText(nativeHandle, "in_app_store_item_list", i, 5));
			} catch (Exception e) {
				ElmeDorApp.getInstance().logMessage(3, "Wrong InAppStoreDialog ribbon index"); 
			}
			cell.setBackgroundResource(ribbonDrawables[bgIndex]);
			
			bindCellText(cell, R.id.in_app_amount, i, 1, false);
			bindCellText(cell, R.id.in_app_price, i, 2, false);
			// Only the ad text, column 4, is upper-cased.
			bindCellText(cell, R.id.in_app_ad_text, i, 4, true);
			
			int pileResourceId = 0;
			
			try {
				pileResourceId = Integer.parseInt(getListText(nativeHandle, "in_app_store_item_list", i, 3));
			} catch (Exception e) {
				ElmeDorApp.getInstance().logMessage(3, "Wrong InAppStoreDialog pile image index"); 
			}
			ImageView pile = (ImageView)cell.findViewById(R.id.in_app_pile);
			pile.setImageResource(chipDrawables[pileResourceId]);
			
			cell.setTag(getListText(nativeHandle, "in_app_store_item_list", i, 0));
			currentRow.addView(cell, cellLP);
		}
		
		// The title and dashboard become visible only when there is at least one item.
		if (nItems > 0) {
			((View)contentView.findViewById(R.id.in_app_title)).setVisibility(View.VISIBLE);
			dashboard.setVisibility(View.VISIBLE);
		}
	}
}
