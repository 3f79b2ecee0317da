/*
 * Password-reset dialog that makes the "contact-support" text in the support group open its link
 * through the native handle. When shown, the window is sized from the display, using a smaller
 * size on tablets, and the scroll background is lightened. Plain text views under the content's
 * parent are then set to black, all before the base show handling.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.net.R;

public class EnhancedPasswordResetDialog extends AdvancedDialog {

	private final String[] supportTags = new String[] {"contact-support"};
	
	private TextView supportText;

	/**
	 * Recursive colour pass that changes only views whose class is exactly TextView or
	 * AppCompatTextView, leaving subclasses untouched.
	 */
	private void applyBlackText(ViewGroup parent) {
	    for (int i = parent.getChildCount() - 1; i >= 0; i--) {
	      final View child = parent.getChildAt(i);
	      if (child instanceof ViewGroup) {
	    	  applyBlackText((ViewGroup) child);
	      } else if (child != null) {
	    	  if (child.getClass() == TextView.class || child.getClass() == AppCompatTextView.class) {
	    		  ((TextView) child).setTextColor(Color.parseColor("#000000"));
	    	  }
	      }
	    }
	  }	
    @Override
	public void _setTargetContent(String group, String objectName) {
		// The base content update runs before the support text is linkified, so linkifying works
		// on whatever text the base has just set.
		super._setTargetContent(group, objectName);
		if (supportText == null) {
			supportText = (TextView) this.contentView.findViewWithTag("support");
		}

		if(group.equals("support")) {
			for(final String supportTag : supportTags) {
				// The loop variable is final so each listener keeps its own tag for the click.
				linkifyMatching(supportText.getText(), supportTag, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLinkAndRefresh(nativeHandle, supportTag);
					}
					});
			}
		}
	}
	
	@Override
	protected void onShowDialog(final DialogInterface dialog) {
				{
					Point size = new Point();		
					Display display = ((Dialog)dialog).getWindow().getWindowManager().getDefaultDisplay();
					display.getSize(size);
					boolean isLandscape = size.x > size.y;
					// Example: a 720x1280 phone display gives a 720x1230 window, because only the
					// height is divided by 1.04; a tablet halves the width and divides the height
					// by 1.3.
					size.x = (int) (size.x / (DeviceInfoAndroid.getInstance()._isTablet() == true? 2.0:1));
					size.y = (int) (size.y / (DeviceInfoAndroid.getInstance()._isTablet() == true? 1.3:1.04));
					((Dialog)dialog).getWindow().setLayout(size.x, size.y);
					// if we have a view make sure text is in Black
					if(getView() != null) {
						getView().findViewById(R.id.dialogScroll).getBackground().
							setColorFilter(Color.parseColor("#eeeeee"), PorterDuff.Mode.LIGHTEN);
						 // Starting at the parent also reaches text views beside the content view.
						 applyBlackText((ViewGroup) getView().getParent());
					}
				}
		super.onShowDialog(dialog);
	}

}
