/*
 * Fills a notification dialog's plaque, chest, background and lock images from image names sent as
 * target text, and narrows the dialog window on phones held in landscape. onInitView grabs the
 * three image views and the root view and builds a shared name-to-drawable table. _setTargetText
 * then uses that table to turn each name into a drawable, so onInitView must run before any target
 * text arrives. Ids that are not image names, and names missing from the table, go to the base
 * class.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.net.R;

import java.util.HashMap;

public class MpcNotificationDialog extends AdvancedDialog
{
	private ImageView chestIcon;
	private ImageView plaqueIcon;
	private ImageView lockIcon;
	private View rootView;
	/**
	 * Static, so the table is built once by the first instance's onInitView and reused by every
	 * later instance. Keys are the exact, case-sensitive names expected in target text.
	 */
	private static HashMap<String, Integer> resourceIds;

	@Override
	protected void onInitView(View view)
	{
		super.onInitView(view);
		rootView = view;
		chestIcon = (ImageView)view.findViewById(R.id.mpc_chest_icon);
		plaqueIcon = (ImageView)view.findViewById(R.id.mpc_plaque_icon);
		lockIcon = (ImageView)view.findViewById(R.id.mpc_icon_lock);

		// The null check stops later dialogs from rebuilding the shared table.
		if (resourceIds == null)
		{
			resourceIds = new HashMap<>();
			resourceIds.put("mpc_plaque_BetStars", R.drawable.mpc_plaque_betstars);
			resourceIds.put("mpc_plaque_Casino", R.drawable.mpc_plaque_casino);
			resourceIds.put("mpc_plaque_EPT", R.drawable.mpc_plaque_ept);
			resourceIds.put("mpc_plaque_Full_Tilt", R.drawable.mpc_plaque_full_tilt);
			resourceIds.put("mpc_plaque_Millionaire", R.drawable.mpc_plaque_millionaire);
			resourceIds.put("mpc_plaque_Power_Up", R.drawable.mpc_plaque_power_up);
			resourceIds.put("mpc_plaque_Scoop", R.drawable.mpc_plaque_scoop);
			resourceIds.put("mpc_plaque_Stars_First", R.drawable.mpc_plaque_stars_first);
			resourceIds.put("mpc_plaque_Stars_Rewards", R.drawable.mpc_plaque_stars_rewards);
			resourceIds.put("mpc_plaque_Twitch", R.drawable.mpc_plaque_twitch);
			resourceIds.put("mpc_plaque_WCOOP", R.drawable.mpc_plaque_wcoop);
			resourceIds.put("mpc_chest_0", R.drawable.mpc_chest_0);
			resourceIds.put("mpc_chest_pirate", R.drawable.mpc_chest_pirate);
			resourceIds.put("mpc_chest_pspc", R.drawable.mpc_chest_pspc);
			resourceIds.put("mpc_background_0", R.drawable.mpc_background_0);
			resourceIds.put("mpc_icon_lock", R.drawable.mpc_icon_lock);
			resourceIds.put("mpc_plaque_Poker", R.drawable.mpc_plaque_poker);
			resourceIds.put("mpc_chest_stadium", R.drawable.mpc_chest_stadium);
			resourceIds.put("mpc_chest_vault", R.drawable.mpc_chest_vault);
			resourceIds.put("mpc_chest_foxbet", R.drawable.mpc_chest_foxbet);
			resourceIds.put("mpc_plaque_fox_bet", R.drawable.mpc_plaque_fox_bet);
			resourceIds.put("mpc_chest_christmas", R.drawable.mpc_chest_christmas);
		}
	}

	@Override
	public void _setTargetText(String id, String text)
	{
		if ("awardImgName".equals(id) && text.length() > 0)
		{
			// An unknown non-empty award name still shows the default plaque: "mpc_plaque_Unknown"
			// is not a key, so R.drawable.mpc_plaque_default is used. An empty name skips this
			// branch altogether.
			plaqueIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceIds.containsKey(text) ? resourceIds.get(text) : R.drawable.mpc_plaque_default));
		}
		else if ("chestImgName".equals(id) && resourceIds.containsKey(text))
		{
			chestIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceIds.get(text)));
		}
		else if ("backgroundImgName".equals(id) && resourceIds.containsKey(text))
		{
			rootView.setBackground(ContextCompat.getDrawable(getContext(), resourceIds.get(text)));
		}
		else if ("chestLockIconName".equals(id) && resourceIds.containsKey(text))
		{
			// The lock drawable is set as the view's background, not as its image content as the
			// plaque and chest are.
			lockIcon.setBackground(ContextCompat.getDrawable(getContext(), resourceIds.get(text)));
		}
		else
		{
			// Ids not matched above, and image names absent from the table, are handled by the
			// base class.
			super._setTargetText(id, text);
		}

		super._setTargetText(id, text);
	}

	@Override
	protected void onShowDialog(DialogInterface dialog)
	{
		Point displaySize = new Point();
		Dialog c = (Dialog)dialog;
		c.getWindow().getWindowManager().getDefaultDisplay().getSize(displaySize);
		// Landscape means wider than tall, so a square display counts as portrait.
		boolean landscape = (displaySize.x > displaySize.y);

		if (landscape && !DeviceInfoAndroid.getInstance()._isTablet())
		{
			// Compound division by a double truncates back to int. A 2340x1080 phone gets width
			// 1671 (2340 / 1.4 = 1671.4) and keeps height 1080. Tablets and portrait phones keep
			// the default window size.
			displaySize.x /= 1.4;
			c.getWindow().setLayout(displaySize.x, displaySize.y);
		}

		super.onShowDialog(dialog);
	}

}
