/*
 * Full-screen web activity under the ICE leaderboards drawer action, using the drawer layout
 * variant with a table bar.
 */
package com.evtavio.elmedor.home;

import com.evtavio.elmedor.DrawerMenu.DrawerAction;
import com.evtavio.elmedor.net.R;

public class IceLeaderBoardsActivity extends WebActivity
{
	@Override
	protected DrawerAction getDrawerAction()
	{
		return DrawerAction.ACTION_ICE_LEADERBOARDS;
	}

	@Override
	public boolean isFullscreenMode()
	{
		return true;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.webactivity_drawer_tablebar;
	}
}
