/*
 * Builds a table in the dialog from AccountInfoItem sections returned by native code. Each rebuild
 * clears the table and adds, for each section, an optional header, separated label/value rows, and
 * an optional footer, with a spacer and separator between sections. The table is built once when
 * the view is set up and again on each _refreshData.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class AccountInfoDialog extends AdvancedDialog {

	private void rebuildTable() {
		AccountInfoItem[] content = retrieveAccountInfo();

		ViewGroup table = (ViewGroup) contentView.findViewWithTag("table");
		// The table is cleared first, so refreshing replaces the rows instead of adding to them.
		table.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int iSection = 0; iSection < content.length; ++iSection) {
			// There is no divider above the first section. For two sections, each with a header
			// and one item, the order is header, separator, item, spacer, separator, header,
			// separator, item.
			if (iSection > 0) {
				table.addView(inflater.inflate(R.layout.table_spacer, null));
				table.addView(inflater.inflate(R.layout.table_separator, null));
			}

			ViewGroup header = (ViewGroup) inflater.inflate(R.layout.table_header, null);
			TextView headerText = (TextView) header.findViewById(R.id.header);
			headerText.setText(ElmeDorApp.formatHtml(ElmeDorApp.toUpperNormalized(content[iSection].header)));
			// The header view is inflated in every case but added only when its text is non-empty.
			if (content[iSection].header.length() > 0) {
				table.addView(header);
			}

			// labels, values and flags are read by the same index; the count comes from labels, so
			// the other two arrays must be at least that long.
			for (int iItem = 0; iItem < content[iSection].labels.length; ++iItem) {
				table.addView(inflater.inflate(R.layout.table_separator, null));

				ViewGroup item = (ViewGroup) inflater.inflate(R.layout.table_content, null);
				TextView label = (TextView) item.findViewById(R.id.label);
				label.setText(ElmeDorApp.formatHtml(content[iSection].labels[iItem]));
				TextView value = (TextView) item.findViewById(R.id.value);
				value.setText(ElmeDorApp.formatHtml(content[iSection].values[iItem]));

				String flag = content[iSection].flags[iItem];
				// Calling equals on the constant means a null flag just leaves the info icon
				// hidden.
				if (BONUS_INFO_FLAG.equals(flag)) {
					ImageView info = (ImageView) item.findViewById(R.id.info);
					info.setVisibility(View.VISIBLE);
					info.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Closes this dialog before opening the bonus management page, called
							// with 0.
							AccountInfoDialog.this.close();
							ElmeDorApp.getInstance().showInstantBonusesManagementPage(0);
						}
					});
				}

				table.addView(item);
			}

			if (content[iSection].footer.length() > 0) {
				table.addView(inflater.inflate(R.layout.table_separator, null));

				ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.table_footer, null);
				TextView footerText = (TextView) footer.findViewById(R.id.footer);
				footerText.setText(ElmeDorApp.formatHtml(ElmeDorApp.toUpperNormalized(content[iSection].footer)));
				table.addView(footer);
			}
		}
	}

	private native AccountInfoItem[] retrieveAccountInfo();

	@Override
	protected void onInitView(View rootView) {
		super.onInitView(rootView);
		rebuildTable();
	}

	@Override
	public void _refreshData() {
		rebuildTable();
	}

	private static final String BONUS_INFO_FLAG = "show_instant_bonus";
}
