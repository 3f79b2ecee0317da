package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class GameInfoDialog extends AdvancedDialog {
    @Override
    protected void onInitView(View view) {
        // Both groups are filled before super.onInitView, so base setup sees the added rows.
        ViewGroup group = (ViewGroup) this.contentView.findViewById(R.id.tables_group);
        int rowCount = getListRowCount(this.nativeHandle, "tableid");
        if (rowCount > 0) {
            TableLayout tableGroup = (TableLayout) this.contentView.findViewById(R.id.tables_list);
            for (int i = 0; i < rowCount; i++) {
                TableRow tr = (TableRow) this.inflater.inflate(R.layout.dialog_gameinfo_table_row, null);
                String idText = getListText(this.nativeHandle, "tableid", i, 0);
                // The check box tag is "tableid" plus the row id, for example "tableid" and "42"
                // give "tableid42".
                tr.findViewById(R.id.tablecheck).setTag("tableid" + idText);
                ((TextView) tr.findViewById(R.id.tableid)).setText(ElmeDorApp.formatHtml(idText));
                ((TextView) tr.findViewById(R.id.tabletitle)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "tableid", i, 1)));
                tableGroup.addView(tr);
            }
        } else {
            // With no table rows, the whole tables section is hidden (8 is GONE).
            group.setVisibility(8);
        }
        ViewGroup group2 = (ViewGroup) this.contentView.findViewById(R.id.tournaments_group);
        int rowCount2 = getListRowCount(this.nativeHandle, "tournamentid");
        if (rowCount2 > 0) {
            TableLayout tableGroup2 = (TableLayout) this.contentView.findViewById(R.id.tournaments_list);
            for (int i2 = 0; i2 < rowCount2; i2++) {
                TableRow tr2 = (TableRow) this.inflater.inflate(R.layout.dialog_gameinfo_tournament_row, null);
                String idText2 = getListText(this.nativeHandle, "tournamentid", i2, 0);
                // Same tag scheme for tournaments: "tournamentid" plus the id.
                tr2.findViewById(R.id.tournamentcheck).setTag("tournamentid" + idText2);
                ((TextView) tr2.findViewById(R.id.tournamentid)).setText(ElmeDorApp.formatHtml(idText2));
                ((TextView) tr2.findViewById(R.id.tournamenttitle)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "tournamentid", i2, 1)));
                tableGroup2.addView(tr2);
            }
        } else {
            // With no tournament rows, the tournaments section is hidden.
            group2.setVisibility(8);
        }
        super.onInitView(view);
    }
}
