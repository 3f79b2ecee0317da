package com.evtavio.elmedor.dialog.advanced;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.LinearListView;

import java.util.ArrayList;

public class PhasedTournamentChangeDialog extends AdvancedDialog {

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        // Looks the list up by its view tag, which is also the key for the rows in dialogData.
        LinearListView linearListView = (LinearListView) this.contentView.findViewWithTag("phased-tourn-list");
        linearListView.setSelectedItemColor(ContextCompat.getColor(getContext(), R.color.LinearListViewSelection));
        ArrayList data = new ArrayList();
        int rowCount = getListRowCount(this.nativeHandle, "phased-tourn-list");
        // Each row is built from columns 0 and 1 of the dialog data.
        for (int i = 0; i < rowCount; i++) {
            data.add(new String[]{getListText(this.nativeHandle, "phased-tourn-list", i, 0), getListText(this.nativeHandle, "phased-tourn-list", i, 1)});
        }
        ArrayList ids = new ArrayList();
        // Row ids are just the row positions as strings, so ids and data stay aligned index for
        // index.
        for (int i2 = 0; i2 < rowCount; i2++) {
            ids.add(String.valueOf(i2));
        }
        linearListView.setRowLayoutId(R.layout.dialog_tourn_change_phase_row);
        linearListView.setItems(ids, data);
        // Preselects the first row only when there is one, so an empty list is left with no
        // selection.
        if (linearListView.getItemCounts() > 0) {
            linearListView.setSelectedIndex(0);
        }
    }
}
