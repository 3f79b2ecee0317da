/*
 * Underlines the whole text of the dialog's download link, and a tap on the link asks the backend
 * to open the link named download.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

public class DownloadLinkDialog extends AdvancedDialog {
	
	
	@Override
	protected void onInitView(View dialogView) {
		super.onInitView(dialogView);
		
		// underline the download link
		TextView download_link = (TextView) contentView.findViewWithTag ("download_link");
		SpannableString content = new SpannableString(download_link.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		download_link.setText (content);

		download_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name download tells the backend which link to open for this dialog's handle.
				openLink(nativeHandle, "download");
			}
		});
	}	
}
