/*
 * Hosts a ScrollableNewsView inside the dialog's browser frame and sizes the window from the
 * display size when the dialog is shown. The view is added before the superclass initialization
 * runs, and it is removed and destroyed in onDestroyView.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.ScrollableNewsView;

public class BrowserDialog extends AdvancedDialog {

	ScrollableNewsView browserView;
	FrameLayout browserContainer;

	@Override
	protected void onInitView(View dialogView) {
		
		browserContainer = (FrameLayout) contentView.findViewById (R.id.browser);
		
		browserView = new ScrollableNewsView(new ContextWrapper(getActivity()));
		browserView.setTag ("browser");
		
		browserContainer.addView(browserView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Called last, so the superclass initialization runs on a content view that already holds
		// the browser.
		super.onInitView(dialogView);
	}
	
	@Override
	public void onDestroyView() {
		// Removed from its container before loading stops and the view is destroyed, so it is no
		// longer attached when destroyed.
		browserContainer.removeAllViews();
		browserView.stopLoading();
		browserView.destroy();
		super.onDestroyView();
	}
	
	@Override
	protected void onShowDialog(DialogInterface dialog) {
		Point size = new Point ();
		((Dialog)dialog).getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		boolean isLandscape = (size.x > size.y);
		if (DeviceInfoAndroid.getInstance()._isTablet() || isLandscape) {
			// Tablets and landscape get two thirds of each side, and the compound assignment
			// truncates to int: for example, 1200x800 becomes 800x533.
			size.x /= 1.5;
			size.y /= 1.5;	
		} else {
			// Portrait phones get nearly full width and half height: for example, 1080x1920
			// becomes 1028x960.
			size.x /= 1.05;
			size.y /= 2;			
		}
		
		((Dialog)dialog).getWindow().setLayout(size.x, size.y);
		super.onShowDialog(dialog);
	}
}
