/*
 * Shows the "games-frame" list from native code as a table of title, bet and win rows. The rows
 * are rebuilt both on view initialisation and on every data refresh. The whole games group is
 * hidden when there are no rows to show.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class GameSummaryDialog extends AdvancedDialog {

	private void refreshSummaryList() {
		ViewGroup gamesGroup = (ViewGroup)contentView.findViewById(R.id.games_group);
		String listObjName = "games-frame";
		// The row count is read first; if it is zero or less, no row is fetched and the table
		// keeps whatever it held before, but stays hidden.
		int nLines = getListRowCount(nativeHandle, listObjName);

		if(nLines > 0) {			
			TableLayout listView = (TableLayout)contentView.findViewById(R.id.games_list);
			// Clearing the table first keeps repeated refreshes from stacking duplicate rows.
			listView.removeAllViews();
			
			for(int i = 0; i < nLines; ++i) {
				TableRow tableRow = (TableRow)inflater.inflate(R.layout.dialog_gamesummary_table_row, null);
				TextView label = (TextView)tableRow.findViewById(R.id.game_title);
				// Columns 0, 1 and 2 of each row hold the title, bet and win text as HTML.
				label.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, listObjName, i, 0)));
				
				TextView betValue = (TextView)tableRow.findViewById(R.id.bet_value);
				betValue.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, listObjName, i, 1)));
				
				TextView winValue = (TextView)tableRow.findViewById(R.id.win_value);
				winValue.setText(ElmeDorApp.formatHtml(getListText(nativeHandle, listObjName, i, 2)));
				
				listView.addView(tableRow);
			}
			
			// Translation runs once over the whole table after all rows are added.
			ElmeDorApp.getInstance().translateView(listView);
			gamesGroup.setVisibility(View.VISIBLE);
		}else {
			gamesGroup.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onInitView(View dialogContent) {
		refreshSummaryList();
		super.onInitView(dialogContent);
	}
	
	@Override
	public void _refreshData() {
		refreshSummaryList();
	}
}
