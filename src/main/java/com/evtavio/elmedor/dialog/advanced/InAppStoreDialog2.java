/*
 * Store dialog that hosts the shared purchase WebView in its content frame and serves as that
 * manager's loading listener, showing a spinner until the first page finishes. Creating the dialog
 * asks native code for the store URL. Dismissing it with askParent destroys the WebView, and every
 * resume makes the window fill the screen.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.evtavio.elmedor.net.R;

public class InAppStoreDialog2 extends AdvancedDialog implements InAppPurchaseLibManager.LoadingListener {
	private ViewGroup contentFrame;
	private ProgressBar spinner;
	
	@Override
	protected void onInitView(View dialogContent) {
		super.onInitView(dialogContent);
		contentFrame = (ViewGroup)dialogContent.findViewById(R.id.content_frame);
		// The listener is registered before attaching, since the first page-finished callback
		// calls it.
		InAppPurchaseLibManager.getInstance().setLoadingListener(this);
		InAppPurchaseLibManager.getInstance().attachTo(contentFrame);
		spinner = (ProgressBar)dialogContent.findViewById(R.id.in_app_spinner);
	}
	
	@Override
	public void _dismiss(boolean askParent) {
		// Only a dismissal with askParent destroys the WebView; otherwise the manager keeps it for
		// the next attach.
		if(askParent) {
			InAppPurchaseLibManager.getInstance().detach();
		}
		super._dismiss(askParent);
	}
	
	@Override
	public void setLoading(boolean isLoading) {
        spinner.setVisibility(isLoading?View.VISIBLE:View.GONE);
	}
	
	@Override
	protected void createDialog(long c) {
		super.createDialog(c);
		InAppPurchaseLibManager.getInstance().requestURL();
		setLoading(true);
	}
	
	@Override
	public void onResume() {
		// The window is set to fill the screen before the base resume runs.
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(lp);
		super.onResume();
	}	
}
