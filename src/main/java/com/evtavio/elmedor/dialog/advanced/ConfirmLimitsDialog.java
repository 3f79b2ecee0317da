package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.ComboBox;

public class ConfirmLimitsDialog extends AdvancedDialog {

    /**
     * Runs only under the UK license; other licenses never change the source here.
     */
    public void changeSourceIfUk() {
        if (ElmeDorApp.getInstance().getLicense().equals("UK")) {
            changeSource(this.nativeHandle, "");
        }
    }

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        LinearLayout tagView = (LinearLayout) this.contentView.findViewWithTag("LIMITS");
        // Clears the container first so rebuilding the view does not duplicate rows.
        tagView.removeAllViews();
        int rowCount = getListRowCount(this.nativeHandle, "LIMITS");
        for (int i = 0; i < rowCount; i++) {
            View cur = this.inflater.inflate(R.layout.dialog_confirmlimits_row, null);
            // Translates the row right after inflating, before the list texts are set.
            ElmeDorApp.getInstance().translateView(cur);
            ((TextView) cur.findViewById(R.id.text0)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "LIMITS", i, 0)));
            ((TextView) cur.findViewById(R.id.text1)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "LIMITS", i, 1)));
            ((TextView) cur.findViewById(R.id.text2)).setText(ElmeDorApp.formatHtml(getListText(this.nativeHandle, "LIMITS", i, 2)));
            ((ComboBox) cur.findViewById(R.id.combo)).setTag(getListText(this.nativeHandle, "LIMITS", i, 3));
            // The listener is attached only under the UK license, so other licenses react to no
            // selection change.
            if (ElmeDorApp.getInstance().getLicense().equals("UK")) {
                ((ComboBox) cur.findViewById(R.id.combo)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ConfirmLimitsDialog.this.changeSourceIfUk();
                    }

                    // Clearing the selection is handled the same way as picking an item.
                    public void onNothingSelected(AdapterView<?> parent) {
                        ConfirmLimitsDialog.this.changeSourceIfUk();
                    }
                });
            }
            tagView.addView(cur);
        }
    }
}
