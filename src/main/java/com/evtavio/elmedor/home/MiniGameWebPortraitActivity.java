/*
 * A portrait MiniGameWebActivity variant that skips action bar setup.
 */
package com.evtavio.elmedor.home;

public class MiniGameWebPortraitActivity extends MiniGameWebActivity {

	@Override
	protected void setupActionBar() {
		//do nothing
	}
}
