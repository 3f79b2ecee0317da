/*
 * A WebActivity that skips device-based orientation, uses the tablebar layout and clears its web
 * view when finishing.
 */
package com.evtavio.elmedor.home;

import com.evtavio.elmedor.net.R;

public class StarsRewardsBonusActivity extends WebActivity {

	@Override
	protected void setOrientationByDevice() {
		// do nothing
	}
	
	@Override
	protected boolean shouldClearWebViewOnFinish() {
		return true;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.webactivity_tablebar;
	}
	
}
