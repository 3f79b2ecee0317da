/*
 * Knockout bounty award dialog that, for the "game" group, shows an icon and sets a border
 * background chosen by the object name ("ko" or "ppp"). Any other group is passed to the base
 * class. The icon is hidden first on every content update, so it shows only when a known game name
 * is given.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.dialog.DialogScroll;
import com.evtavio.elmedor.net.R;

import java.util.HashMap;

public class KnockoutBountyAwardDialog extends AdvancedDialog {

	private ImageView icon;
	private DialogScroll background;

	/**
	 * Static maps shared by all instances and filled once, on the first view initialisation;
	 * _setTargetContent depends on that having run.
	 */
	private static HashMap<String, Integer> koIcons;
	private static HashMap<String, Integer> borderIcons;
	
	@Override
	protected void onInitView(View dialogContent) {
		super.onInitView(dialogContent);
		
		icon = (ImageView)dialogContent.findViewById(R.id.icon);
		
		background = (DialogScroll)contentView.findViewWithTag("bg");
		
		if (koIcons == null) {
			koIcons = new HashMap<String, Integer>();
			koIcons.put("ko", R.drawable.ko_popup);
			koIcons.put("ppp", R.drawable.ko_popup_ppp);
		}
		
		if(borderIcons == null) {
			borderIcons = new HashMap<String, Integer>();
			borderIcons.put("ko", R.drawable.dialog_knockout_border);
			// Both game names map to the same border drawable.
			borderIcons.put("ppp", R.drawable.dialog_knockout_border);
		}
	}
	
	@Override
	public void _setTargetContent(String group, String objectName) {
		// Hiding the icon first, for every group, keeps an icon from an earlier update from
		// staying visible.
		this.icon.setVisibility(View.GONE);
		
		if (group.equals("game")) {
			// An empty name leaves the icon hidden and the background unchanged.
			if (objectName.length() > 0) {
				if (this.koIcons.containsKey(objectName) == true) {
					this.icon.setImageDrawable(ContextCompat.getDrawable(getContext(), this.koIcons.get(objectName)));
					this.icon.setVisibility(View.VISIBLE);
				}
			
				if(this.borderIcons.containsKey(objectName)) {
					this.background.setBackgroundResource(borderIcons.get(objectName));
				}
			}
		}
		else {
			super._setTargetContent(group, objectName);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflaterp, ViewGroup container, Bundle savedInstanceState) {
		// Delegates straight to the base view creation with the given inflater.
		return super.onCreateView(inflaterp, container, savedInstanceState);
	}
}
