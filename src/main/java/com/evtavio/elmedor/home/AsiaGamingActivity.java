/*
 * Full-screen web activity with its own drawer layout that throttles refresh requests.
 */
package com.evtavio.elmedor.home;

import com.evtavio.elmedor.net.R;

public class AsiaGamingActivity extends WebActivity
{
	private long lastRefreshTime = 0;

	@Override
	public boolean isFullscreenMode()
	{
		return true;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.webactivity_drawer_asia_gaming;
	}

	@Override
	protected void onRefreshRequested()
	{
		long currentTime = System.currentTimeMillis();
		long millisSinceLastRefresh = currentTime - lastRefreshTime;
		// At most one refresh is allowed per 2000 ms, so a request 1500 ms after the last accepted
		// one is ignored. The first request always passes because lastRefreshTime starts at 0.
		if (millisSinceLastRefresh >= 2000) {
			webFragment.refresh();
			lastRefreshTime = currentTime;
		}
	}
}
