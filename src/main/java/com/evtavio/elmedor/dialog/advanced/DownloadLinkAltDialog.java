package com.evtavio.elmedor.dialog.advanced;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

public class DownloadLinkAltDialog extends AdvancedDialog {
    @Override
    protected void onInitView(View root) {
        super.onInitView(root);
        TextView download_link = (TextView) this.contentView.findViewWithTag("download_link");
        // Same as the other download link dialog: the whole link text is underlined.
        SpannableString content = new SpannableString(download_link.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        download_link.setText(content);
        download_link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the "download" link from the dialog data.
                DownloadLinkAltDialog.this.openLink(DownloadLinkAltDialog.this.nativeHandle, "download");
            }
        });
    }
}
