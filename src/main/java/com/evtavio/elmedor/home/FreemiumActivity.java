/*
 * Full-screen web activity on the standard drawer layout. It reports the cashier drawer action,
 * the same action CashierActivity uses.
 */
package com.evtavio.elmedor.home;

import com.evtavio.elmedor.DrawerMenu.DrawerAction;
import com.evtavio.elmedor.net.R;

public class FreemiumActivity extends WebActivity
{

	@Override
	protected DrawerAction getDrawerAction()
	{
		return DrawerAction.ACTION_CASHIER;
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
