/*
 * Shows a rewards notification with a main chest image and optional left and right chest images,
 * whose names arrive as target content. _setTargetContent stores each name, and updateChestImages
 * maps the names to drawables. The names are static, so a new dialog's onInitView redraws the
 * chests last sent to any instance.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class StarsRewardsNotificationDialog extends AdvancedDialog {

	private static String mainChestName = "";
	private static String leftChestName = "";
	private static String rightChestName = "";

	private void updateChestImages() {
		Context ctx = ElmeDorApp.getInstance().getApplicationContext();
		ImageView chest = (ImageView) contentView.findViewWithTag("chest");
		ImageView chestRight = (ImageView) contentView.findViewWithTag("chestRight");
		ImageView chestLeft = (ImageView) contentView.findViewWithTag("chestLeft");

		int chestId;
		// The names "exchange" and "upgrade" use fixed drawables. Any other name is looked up by
		// resource name: "gold" looks for drawable starsreward_chest_original_gold, and
		// getIdentifier returns 0 if no such drawable exists.
		if (mainChestName.equals("exchange")) {
			chestId = R.drawable.starsreward_exchange;
		} else if (mainChestName.equals("upgrade")) {
			chestId = R.drawable.starsreward_upgrade;
		} else {
			chestId = getResources().getIdentifier("starsreward_chest_original_" + mainChestName,
					"drawable", ctx.getPackageName());
		}
		chest.setImageResource(chestId);

		// An empty side name leaves that side's image untouched.
		if (leftChestName.length() > 0) {
			chestId = getResources().getIdentifier("starsreward_chest_original_" + leftChestName,
					"drawable", ctx.getPackageName());
			chestLeft.setImageResource(chestId);
		}

		if (rightChestName.length() > 0) {
			chestId = getResources().getIdentifier("starsreward_chest_original_" + rightChestName,
					"drawable", ctx.getPackageName());
			chestRight.setImageResource(chestId);
		}
	}

	@Override
	protected void onInitView(View v) {
		super.onInitView(v);
		v.findViewWithTag("more_info").setOnClickListener(StarsRewardsNotificationDialog.this);
		updateChestImages();
	}

	@Override
	public void _setTargetContent(String id, String text) {
		super._setTargetContent(id, text);
		if (id.equals("chest")) {
			mainChestName = text;
		} else if (id.equals("chestRight")) {
			rightChestName = text;
		} else if (id.equals("chestLeft")) {
			leftChestName = text;
		} else {
			// Other ids return early, so the images are redrawn only when a chest name changes.
			return;
		}
		updateChestImages();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   return super.onCreateView(inflater, container, savedInstanceState);
	}

}
