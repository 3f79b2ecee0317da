/*
 * Adds click handlers to the verification links each time new text is set on the "html_container"
 * target.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.TextView;

public class AccountVerificationDlg extends AdvancedDialog {
	private final String[] validationIds = {"avc-validation", "id-iban-validation"};

	@Override
	public void _setTargetContent(String target, String html) {
		super._setTargetContent(target, html);
		// Links are made only after super stores the new text, because linkifyMatching works on
		// the TextView's current text.
		if (target.equals("html_container")) {
			TextView tv = (TextView) contentView.findViewWithTag("html_container");
			// Each validation id gets its own listener that sends that id to openLinkAndRefresh.
			for (final String validationId : validationIds) {
				linkifyMatching(tv.getText(), validationId, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click opens the matching link and requests a refresh, with the id
						// captured for each listener.
						openLinkAndRefresh(nativeHandle, validationId);
					}
				});
			}
		}
	}
}
