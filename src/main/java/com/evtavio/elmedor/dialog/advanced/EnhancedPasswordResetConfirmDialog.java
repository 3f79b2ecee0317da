/*
 * Password-reset confirmation dialog that linkifies the "contact-support" text in the support
 * group and switches between an attention icon and a confirmation icon. When shown, it sizes the
 * window from the display size and whether the device is a tablet. It then tints the scroll
 * background and forces plain text views in the content's parent to black before the base show
 * handling runs.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.net.R;

public class EnhancedPasswordResetConfirmDialog extends AdvancedDialog {

	/**
	 * Each tag gets its own click listener that hands that tag to openLinkAndRefresh.
	 */
	private final String[] supportTags = new String[] {"contact-support"};
	
	private TextView supportText;

	/**
	 * Walks the view tree depth-first; the exact class match means TextView subclasses such as
	 * Button or EditText keep their colour.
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
		super._setTargetContent(group, objectName);
		// The support view is looked up on the first call and reused afterwards; the base content
		// update runs first on every call.
		if (supportText == null) {
			supportText = (TextView) this.contentView.findViewWithTag("support");
		}

		if(group.equals("support")) {
			for(final String supportTag : supportTags) {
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
	public void _setTargetCurSel(String group, String objectName) {
		// Only the "exclamation" value shows the attention icon; any other value shows the
		// confirmation icon instead.
		if (group.equals("icon")) {
			ImageView exIcon  = (ImageView)contentView.findViewById(R.id.icon_attention);
			ImageView tickIcon  = (ImageView)contentView.findViewById(R.id.icon_confirmation);

			exIcon.setVisibility(objectName.equals("exclamation")? View.VISIBLE : View.GONE);
			tickIcon.setVisibility(objectName.equals("exclamation")? View.GONE : View.VISIBLE);
		}
		else {
			super._setTargetCurSel(group, objectName);
		}
	}
	
	@Override
	protected void onShowDialog(final DialogInterface dialog) {
		Point size = new Point();		
		Display display = ((Dialog)dialog).getWindow().getWindowManager().getDefaultDisplay();
		display.getSize(size);
		boolean isLandscape = size.x > size.y;
		// A tablet gets half the display width and the height divided by 1.3, e.g. 1600x2560
		// becomes 800x1969; a phone keeps the full width and divides the height by 1.04, e.g.
		// 1080x1920 becomes 1080x1846.
		size.x = (int) (size.x / (DeviceInfoAndroid.getInstance()._isTablet() == true? 2.0:1));
		size.y = (int) (size.y / (DeviceInfoAndroid.getInstance()._isTablet() == true? 1.3:1.04));
		((Dialog)dialog).getWindow().setLayout(size.x, size.y);
		// if we have a view make sure text is in Black
		if(getView() != null) {
			getView().findViewById(R.id.dialogScroll).getBackground().
				setColorFilter(Color.parseColor("#eeeeee"), PorterDuff.Mode.LIGHTEN);
			 // The colour pass starts at the view's parent, so sibling text views of the content
			 // are also turned black.
			 applyBlackText((ViewGroup) getView().getParent());
		}
		super.onShowDialog(dialog);
	}

}
