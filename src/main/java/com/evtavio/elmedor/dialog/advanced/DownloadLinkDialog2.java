package com.evtavio.elmedor.dialog.advanced;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

public class DownloadLinkDialog2 extends AdvancedDialog {
    @Override
    protected void onInitView(View root) {
        super.onInitView(root);
        TextView download_link = (TextView) this.contentView.findViewWithTag("download_link");
        SpannableString content = new SpannableString(download_link.getText());
        // Underlines the whole existing text of the link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        download_link.setText(content);
        download_link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the link opens the "download" link from the dialog data.
                DownloadLinkDialog2.this.openLink(DownloadLinkDialog2.this.nativeHandle, "download");
            }
        });
    }
}
