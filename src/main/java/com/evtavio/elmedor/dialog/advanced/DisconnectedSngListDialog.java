package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class DisconnectedSngListDialog extends AdvancedDialog {
    @Override
    protected void onInitView(View view) {
        LinearLayout tournList = (LinearLayout) this.contentView.findViewWithTag("list-view");
        int rowNum = getListRowCount(this.nativeHandle, "list-view");
        for (int i = 0; i < rowNum; i++) {
            // A 1 px divider goes between rows only, never before the first one.
            if (i > 0) {
                View divider = new View(getActivity());
                divider.setBackgroundResource(R.color.DividerColor);
                // -1 is MATCH_PARENT width, and the height is 1 px.
                tournList.addView(divider, -1, 1);
            }
            View item = this.inflater.inflate(R.layout.dialog_notifydisconnectedsng_list_row, null);
            ((TextView) item.findViewById(R.id.text0)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "list-view", i, 0)));
            ((TextView) item.findViewById(R.id.text1)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "list-view", i, 1)));
            ((TextView) item.findViewById(R.id.text2)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "list-view", i, 2)));
            ((TextView) item.findViewById(R.id.text3)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "list-view", i, 3)));
            ((TextView) item.findViewById(R.id.text4)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "list-view", i, 4)));
            tournList.addView(item);
        }
        // Rows are added before base setup runs.
        super.onInitView(view);
    }
}
