/*
 * Confirmation dialog with a PIN field that never brings up the system keyboard, and a "recover"
 * link in the PIN message.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class AuthConfirmDialog extends AdvancedDialog {

	@Override
	protected void onInitView(View rootView) {
		final EditText pin = (EditText) contentView.findViewWithTag("pin");
		// Hides the soft keyboard each time the field gains focus, together with TYPE_NULL below.
		pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(pin.getWindowToken(), 0);
				}
			}
		});
		// With TYPE_NULL the field asks for no keyboard input type, so a tap gives no editable
		// input connection.
		pin.setInputType(InputType.TYPE_NULL);

		// The PIN listeners are set before the base setup runs.
		super.onInitView(rootView);
	}

	@Override
	public void _setTargetContent(String target, String html) {
		super._setTargetContent(target, html);

		if (target.equals("pinmessage")) {
			TextView message = (TextView) contentView.findViewWithTag("pinmessage");
			// Links "recover" in the message each time its content is set; unlike the verification
			// dialog, the click calls openLink, not openLinkAndRefresh.
			linkifyMatching(message.getText(), "recover", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openLink(nativeHandle, "recover");
				}
			});
		}
	}

}
