/*
 * Shows the real money form page by lending the WebRMFLibManager's shared WebView to this dialog's
 * content frame. createDialog asks the manager to request the URL. Initialization attaches the
 * view and caches the trigger point from native code. Dismissal detaches the view, can destroy it,
 * and for trigger point 2048 lets an open signup wizard go on.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.SignupWizardActivity;

/**
 * Dialog with a WebView containing the web page of the real money form.
 */
public class WebRMFDialog extends AdvancedDialog {

	private ViewGroup contentFrame;
	private int triggerPoint;

	
	public WebRMFDialog() {
		super();
		webViewDialog = true;
	}
	
	
	@Override
	protected void onInitView(View dialogView) {
		super.onInitView(dialogView);
		if (getDialog() != null) {
			// disable the back button for webviews
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back is consumed, and does nothing, while a native handle exists; with
					// handle 0 the key goes on to the dialog.
					return (keyCode == KeyEvent.KEYCODE_BACK && nativeHandle != 0);
				}
			});
		}
		contentFrame = (ViewGroup) dialogView.findViewById(R.id.content_frame);
		// The manager moves its shared view into this frame, creating the view if none exists yet.
		WebRMFLibManager.getInstance().attach(contentFrame);
		// cache the trigger point for use on dismiss
		triggerPoint = getTriggerPoint(nativeHandle);
	}

	@Override
	public void _dismiss(boolean shouldDestroyWebView) {
		// Detach and the optional destroy run before the superclass dismissal, while contentFrame
		// still refers to this dialog's frame.
		WebRMFLibManager.getInstance().detach(contentFrame);
		if (shouldDestroyWebView) {
			WebRMFLibManager.getInstance().destroyWebView();
		}
		// Compares the value cached at init instead of asking native code again at dismissal.
		if (triggerPoint == 2048) {
			ElmeDorActivity activity = ElmeDorApp.getInstance().getCurrentActivity();
			if (activity instanceof SignupWizardActivity) {
				SignupWizardActivity signupWizardActivity = (SignupWizardActivity)activity;
				signupWizardActivity.proceedAfterSkip();
			}
		}
		super._dismiss(shouldDestroyWebView);
	}
	@Override
	protected void createDialog(long ptr) {
		super.createDialog(ptr);
		// Runs after the superclass has created the dialog for this pointer.
		WebRMFLibManager.getInstance().requestURL();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears the dim flag so the screen behind the dialog is not darkened.
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private native int getTriggerPoint(long ptr);

}
