/*
 * Activity that shows the shared sports web view and keeps a native peer in step with its
 * lifecycle. The native facade is created in initContent and destroyed in onDestroy. onStart
 * attaches the singleton's web view to the content frame and onStop detaches it. onResume and
 * onPause resume or pause the facade and switch the manager's active flag.
 */
package com.evtavio.elmedor.dfs;

import android.os.Bundle;
import android.view.ViewGroup;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class DFSLobbyActivity extends ElmeDorActivity {

	/**
	 * Native handle returned by createCPPFacade; it stays 0 until initContent runs.
	 */
	private long cppFacade;
	private ViewGroup contentFrame;

	private native long createCPPFacade();

	private native void destroyCPPFacade(long cppFacade);

	private native void pauseCPPFacade(long cppFacade);

	private native void resumeCPPFacade(long cppFacade);

	@Override
	protected int getLobbyMenuId() {
		return R.id.dfs_lobby;
	}

	@Override
	protected DrawerMenu.DrawerAction getDrawerAction() {
		return DrawerMenu.DrawerAction.ACTION_DFS;
	}

	@Override
	public boolean usesLobbySelector() {
		return !DeviceInfoAndroid.getInstance()._isTablet();
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		cppFacade = createCPPFacade();
		setContentView(R.layout.dfs_lobby_activity);
		contentFrame = (ViewGroup) findViewById(R.id.content_frame);
	}

	@Override
	protected void onDestroy() {
		// Skips native destruction when no facade was created.
		if (cppFacade != 0) {
			destroyCPPFacade(cppFacade);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		pauseCPPFacade(cppFacade);
		DFSLibManager.getInstance().setActive(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeCPPFacade(cppFacade);
		DFSLibManager.getInstance().setActive(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setTitle(ElmeDorApp.getInstance().translate("TXTCLI_Fantasy_Sports"));

		// Bundle.getString returns null when the "hashtag" key is missing, so null or "" can reach
		// attachWebView; both mean "no fragment".
		Bundle extras = getIntent().getExtras();
		String hashtag = "";
		if (extras != null) {
			hashtag = extras.getString("hashtag");
		}

		DFSLibManager.getInstance().attachWebView(contentFrame, hashtag);
	}

	@Override
	protected void onStop() {
		// Detaching in onStop lets the view, held by the singleton, be attached again in the next
		// onStart.
		DFSLibManager.getInstance().detachWebView(contentFrame);
		super.onStop();
	}

	@Override
	public void refreshUi() {
		super.refreshUi();

		// Closes the lobby when the app reports that sports are no longer available.
		if (!ElmeDorApp.getInstance().isSportsAvailable()) {
			finish();
		}
	}

}
