/*
 * A landscape MiniGameWebActivity variant that skips action bar setup.
 */
package com.evtavio.elmedor.home;

public class MiniGameWebLandscapeActivity extends MiniGameWebActivity {

	@Override
	protected void setupActionBar() {
		// do nothing
	}
}
