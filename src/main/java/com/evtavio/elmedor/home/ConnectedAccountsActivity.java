/*
 * Screen for linking or unlinking a Twitch account, backed by a native facade that is created in
 * initContent and freed in onDestroy. Pause and resume are forwarded to the facade. Each resume
 * disables both buttons and polls until no Twitch message is in progress, then asks for the
 * connected state. The answer arrives through _handleTwitchConnectionStatusChange, which
 * re-enables the matching button.
 */
package com.evtavio.elmedor.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtavio.elmedor.EngineHandler;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class ConnectedAccountsActivity extends ElmeDorActivity implements View.OnClickListener
{
	/**
	 * Native handle for the facade. onDestroy frees it only when it is nonzero.
	 */
	private long facadePtr;

	private Button connectButton;
	private Button disconnectButton;
	private TextView twitchIdView;

	private native long createCPPFacade();

	private native void destroyCPPFacade(long handle);

	private native void pauseCPPFacade(long handle);

	private native void resumeCPPFacade(long handle);

	private native void openTwitchAccountLinkingPage(long handle);

	private native void disconnectTwitchAccountLinking();

	private native void getTwitchConnectedState();

	private native boolean isTwitchMessageInProgress();

	@Override
	public boolean isFullscreenMode()
	{
		return true;
	}

	/**
	 * Exactly one of the two buttons is shown and enabled at a time. The id text is shown only
	 * when connected with a non-empty id, and stays hidden for a null or empty id.
	 */
	public void _handleTwitchConnectionStatusChange(boolean connected, String twitchId)
	{
		connectButton.setVisibility(connected ? View.GONE : View.VISIBLE);
		connectButton.setEnabled(!connected);
		disconnectButton.setVisibility(connected ? View.VISIBLE : View.GONE);
		disconnectButton.setEnabled(connected);
		twitchIdView.setVisibility(View.GONE);
		if (connected && (twitchId != null) && !twitchId.isEmpty()) {
			twitchIdView.setText(twitchId);
			twitchIdView.setVisibility(View.VISIBLE);
		}
	}

	private void pollTwitchState()
	{
		// While a message is in flight, this retries every 1000 ms on the engine handler and stops
		// once the activity is finishing. The state is queried only after the message clears.
		if (isTwitchMessageInProgress()) {
			EngineHandler.getInstance().postDelayed(() -> {
				if (!isFinishing()) {
					pollTwitchState();
				}
			}, 1000);
		}
		else {
			getTwitchConnectedState();
		}
	}

	@Override
	protected void initContent(Bundle savedInstanceState)
	{
		facadePtr = createCPPFacade();
		setContentView(R.layout.connected_accounts_activity);

		connectButton = (Button)findViewById(R.id.twitch_connect);
		connectButton.setEnabled(false);
		connectButton.setOnClickListener(this);
		disconnectButton = (Button)findViewById(R.id.twitch_disconnect);
		disconnectButton.setEnabled(false);
		disconnectButton.setOnClickListener(this);
		twitchIdView = (TextView)findViewById(R.id.twitch_id);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.twitch_connect:
				openTwitchAccountLinkingPage(facadePtr);
				break;
			case R.id.twitch_disconnect:
				disconnectTwitchAccountLinking();
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		if (facadePtr != 0) {
			destroyCPPFacade(facadePtr);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		pauseCPPFacade(facadePtr);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumeCPPFacade(facadePtr);
		setTitle(ElmeDorApp.translateText("TXTCLI_Connected_Accounts"));
		// Both buttons stay disabled until the status callback reports the state, so neither can
		// be clicked before it is known.
		connectButton.setEnabled(false);
		disconnectButton.setEnabled(false);
		pollTwitchState();
	}
}
