/*
 * Hosts the browse screen by creating a native handle, inflating a layout that holds a
 * BrowseFragment, and passing the base activity's sort, refresh, back and new-intent hooks to that
 * fragment. One listener is built in initContent. It is attached to the fragment in onResume and
 * detached in onPause, so data changes and tournament picks reach the activity only while it is in
 * the foreground. The native handle follows the same pause, resume and destroy cycle as the
 * activity.
 */
package com.evtavio.elmedor.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class BrowseActivity extends ElmeDorActivity {
	
	/**
	 * Native handle from createCPPFacade. A zero value is checked in onDestroy before
	 * destroyCPPFacade is called.
	 */
	long cppFacade;
	private native long createCPPFacade();
	private native void destroyCPPFacade(long nativePtr);
	private native void pauseCPPFacade(long nativePtr);
	private native void resumeCPPFacade(long nativePtr);
	
	@Override
	protected void onSortRequested() {
		browseFragment.sortItems();
	}

	@Override
	protected boolean showCashierMenu() {
		return ElmeDorApp.getInstance().isCashierEnabled();
	}

	@Override
	protected boolean showRefreshMenu() {
		return browseFragment.hasSort();
	}

	TextView timeView;
	
	/**
	 * Renders the UTC time string through the HTML formatter and shows it in the time view.
	 * Layouts without that view simply drop the update.
	 */
	protected void _timeUpdated(String utcTime) {
		String str = ElmeDorApp.formatHtml(utcTime).toString();
		if (timeView != null) {
			timeView.setText(str);
		}
	}

	@Override
	protected boolean showSortMenu() {
		return browseFragment.hasSort();
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		
		cppFacade = createCPPFacade();
		
		setContentView(R.layout.browseactivity);
		
		browseFragment = (BrowseFragment) getSupportFragmentManager().findFragmentById(R.id.browsefragment);
		
		listener = new BrowseViewProvider.BrowseListener() {
			
			public void onDataChanged() {
				onContentUpdated();
			}
			
			public void onTournamentSelected(String corpo, String gameName, int id) {
				startTournament(corpo, gameName, id);
			}
		};
		
		timeView = (TextView) findViewById(R.id.time);
		if (timeView != null) {
			// Hides the clock for two license codes, which are compared case-insensitively.
			if ("USNJ".equalsIgnoreCase(ElmeDorApp.getInstance().getLicense()) ||
				"USPA".equalsIgnoreCase(ElmeDorApp.getInstance().getLicense())) {
				timeView.setVisibility(View.GONE);
			}
		}
	}
	
	BrowseFragment browseFragment;
	
	@Override
	public void onBackPressed() {
		if (!browseFragment.onBackPressed()) {
			super.onBackPressed();
		}
		// Runs whether or not the fragment consumed the back press, so the menu is rebuilt after
		// leaving a pool group too.
		invalidateOptionsMenu();
	}

	@Override
	protected void onDestroy() {
		if (cppFacade != 0) {
			destroyCPPFacade(cppFacade);
		}
		super.onDestroy();
	}
	
	BrowseViewProvider.BrowseListener listener;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		browseFragment._refreshItems();
	}
	
	@Override
	protected void onPause() {
		browseFragment.setListener(null);
		pauseCPPFacade(cppFacade);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeCPPFacade(cppFacade);
		browseFragment.setListener(listener);
	}
	
	@Override
	protected void onRefreshRequested() {
		browseFragment._refreshItems();
	}
	
}
