package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class TournamentFoundDialog extends AdvancedDialog {
    @Override
    protected void onInitView(View view) {
        // Rows are built before base setup, and the whole list is translated once at the end.
        LinearLayout tournList = (LinearLayout) this.contentView.findViewWithTag("list");
        int rowNum = getListRowCount(this.nativeHandle, "list");
        for (int i = 0; i < rowNum; i++) {
            // Dividers go only between rows.
            if (i > 0) {
                View divider = new View(getActivity());
                divider.setBackgroundResource(R.color.DividerColor);
                tournList.addView(divider, -1, 1);
            }
            View item = this.inflater.inflate(R.layout.dialog_tournregfound_it_list_row, null);
            ((TextView) item.findViewById(R.id.line0)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "list", i, 0)));
            ((TextView) item.findViewById(R.id.line1)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "list", i, 1)));
            ((TextView) item.findViewById(R.id.line2)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "list", i, 2)));
            ((TextView) item.findViewById(R.id.line3)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "list", i, 3)));
            tournList.addView(item);
        }
        ElmeDorApp.getInstance().translateView(tournList);
        super.onInitView(view);
    }
}
