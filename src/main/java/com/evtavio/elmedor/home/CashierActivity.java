/*
 * Full-screen drawer web activity for the cashier action. It pushes the web content below a
 * transparent action bar and hides a video view while the drawer is open.
 */
package com.evtavio.elmedor.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.evtavio.elmedor.DrawerMenu.DrawerAction;
import com.evtavio.elmedor.net.R;

public class CashierActivity extends WebActivity
{
	@Override
	protected DrawerAction getDrawerAction()
	{
		return DrawerAction.ACTION_CASHIER;
	}

	@Override
	protected int getActionBarLogoRes()
	{
		return R.drawable.default_logo;
	}

	@Override
	public boolean isFullscreenMode()
	{
		return true;
	}

	@Override
	public void initContent(Bundle savedInstanceState)
	{
		super.initContent(savedInstanceState);
		// The cast below assumes that the container's layout params are MarginLayoutParams.
		// requestLayout is what applies the new top margin.
		if (webFragmentContainer instanceof ViewGroup) {
			// Offset the web content from the top by the transparent action bar margin.
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) webFragmentContainer.getLayoutParams();
			layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.transparent_action_bar_top_margin), 0, 0);
			webFragmentContainer.requestLayout();
		}
	}

	@Override
	protected void onDrawerStateChanged()
	{
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		// Nothing happens if the layout has no video_view. Otherwise its visibility follows
		// drawerOpen, and INVISIBLE keeps its space in the layout.
		if ((videoView != null) &&
			drawerOpen) {
			videoView.setVisibility(View.INVISIBLE);
		} else if ((videoView != null) &&
				   !drawerOpen) {
			videoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.webactivity_drawer;
	}
}
