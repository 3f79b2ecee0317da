/*
 * A fullscreen web activity with the tablebar layout that reports, on each pause, how long it was
 * visible since the last resume.
 */
package com.evtavio.elmedor.home;

import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

public class VipStoreActivity extends WebActivity {

	private long startTime;

	@Override
	public boolean isFullscreenMode() {
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Measured in milliseconds from the last onResume, so each resume-to-pause span is
		// reported on its own.
		long timeInVipStore = System.currentTimeMillis() - startTime;
		startTime = 0;
		AnalyticsHelperAndroid.reportTiming(AnalyticsHelperAndroid.Categories.RewardsStore(), AnalyticsHelperAndroid.Actions.StarsRewardsTimeInStore(),
				AnalyticsHelperAndroid.Labels.StarsRewardsTotalTime(), timeInVipStore);
	}

	@Override
	public void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.webactivity_tablebar;
	}

}
