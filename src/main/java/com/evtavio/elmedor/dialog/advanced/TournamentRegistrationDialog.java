/*
 * Registration dialog for a tournament that hides the password field when the native side says
 * none is needed, and shows an icon for a few game names set through the "game" target. The
 * name-to-icon map is static, built once on the first onInitView and shared by every instance, so
 * "game" content must arrive after onInitView.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.net.R;

import java.util.HashMap;

public class TournamentRegistrationDialog extends AdvancedDialog
{
	private static HashMap<String, Integer> gameIcons;

	private ImageView iconView;

	private native boolean TournamentRegistrationPasswordRequired(long handle);

	@Override
	protected void onInitView(View view)
	{
		super.onInitView(view);

		// Hide password input box if not required.
		if (!TournamentRegistrationPasswordRequired(nativeHandle))
			contentView.findViewById(R.id.password).setVisibility(View.GONE);

		iconView = (ImageView)view.findViewById(R.id.icon);

		if (gameIcons == null)
		{
			gameIcons = new HashMap<String, Integer>();
			gameIcons.put("sag-max", R.drawable.spingo_max_black_ticket);
			gameIcons.put("ppp", R.drawable.ppp_icon);
		}
	}

	@Override
	public void _setTargetContent(String target, String value)
	{
		// An empty game value is passed to the base class, while a non-empty unknown name hides
		// the icon.
		if (target.equals("game") && value.length() > 0)
		{
			if (gameIcons.containsKey(value))
			{
				iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), gameIcons.get(value)));
				iconView.setVisibility(View.VISIBLE);
			}
			else
				iconView.setVisibility(View.GONE);
		}
		else
			super._setTargetContent(target, value);
	}
}
