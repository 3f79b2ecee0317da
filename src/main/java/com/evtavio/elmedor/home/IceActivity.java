/*
 * Full-screen web activity on the standard drawer layout, registered under the ICE drawer action.
 */
package com.evtavio.elmedor.home;

import com.evtavio.elmedor.DrawerMenu.DrawerAction;
import com.evtavio.elmedor.net.R;

public class IceActivity extends WebActivity
{

	@Override
	protected DrawerAction getDrawerAction()
	{
		return DrawerAction.ACTION_ICE;
	}

	@Override
	public boolean isFullscreenMode()
	{
		return true;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.webactivity_drawer;
	}
}
