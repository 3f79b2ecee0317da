/*
 * Hosts a mini game web container in an activity whose behavior comes from a WebAppModel, rebuilt
 * from a native handle taken from the intent or the saved state. onCreate builds the model before
 * the base class starts its setup. initContent then creates the container, reusing a saved
 * container handle, and creates a native facade. On start, the window is sized to the model's
 * aspect ratio and the container is attached, and on stop the content view is emptied. Back
 * presses become close requests, and the container's onClose callback finishes the activity, which
 * also releases the container.
 */
package com.evtavio.elmedor.home;

import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.WebAppModel;
import com.evtavio.elmedor.net.R;

public class MiniGameWebActivity extends ElmeDorActivity implements MiniGameWebContainer.CloseListener
{
	private WebAppModel model;
	private MiniGameWebContainer container;
	private ViewGroup contentView2;
	private long facadePtr;

	@Override
	public boolean isFullscreenMode()
	{
		return true;
	}

	@Override
	protected boolean usesFullscreenLayout()
	{
		// Wizard pages use the full-screen layout and a regular action bar. Other pages skip
		// action bar setup entirely.
		return model.isWizardPage();
	}

	@Override
	protected void setupActionBar()
	{
		if (model.isWizardPage()) {
			super.setupActionBar();

			String title = model.getTitle();
			if (title != null) {
				setTitle(title);
			}

			androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(model.hasCloseButton());
			}
		}
	}

	@Override
	protected void setOrientationByDevice()
	{
		// do not override the screen orientation
	}

	@Override
	public void onBackPressed()
	{
		// Send a close request to the container instead of finishing directly.
		container.sendCloseRequest();
	}

	@Override
	public void onClose()
	{
		// Now actually close the activity.
		finish();
	}

	@Override
	public void finish()
	{
		// The container is released after finish has been requested. A null container means
		// initContent never ran.
		super.finish();
		if (container != null) {
			container.release();
		}
	}

	@Override
	protected void initContent(Bundle savedInstanceState)
	{
		// The value is 0 when there is no saved state. Otherwise the container handle stored in
		// onSaveInstanceState is passed back in.
		long containerFacade = savedInstanceState != null ? savedInstanceState.getLong("CONTAINER_CPP_FACADE") : 0;
		// The fourth argument is true only for non-wizard pages whose model has a close button.
		// The fifth is simply the inverse of isWizardPage.
		container = new MiniGameWebContainer(this, this, model, model.hasCloseButton() && !model.isWizardPage(), !model.isWizardPage(), containerFacade);

		facadePtr = createCPPFacade();

		setContentView(R.layout.mini_game_web_activity);
		contentView2 = findViewById(R.id.contentView);

		// set volume control to Music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A saved-state handle takes precedence over the intent. Without saved state, the intent's
		// extras must carry MODEL_CPP_FACADE.
		long modelFacade = savedInstanceState != null ? savedInstanceState.getLong("MODEL_CPP_FACADE") : getIntent().getExtras().getLong("MODEL_CPP_FACADE");
		model = new WebAppModel(modelFacade);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		destroyCPPFacade(facadePtr);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);
		setIntent(newIntent);
		// A new intent replaces the model and pushes it into the existing container and action bar
		// instead of recreating the activity.
		model = new WebAppModel(getIntent().getExtras().getLong("MODEL_CPP_FACADE"));
		container.setModel(model);
		setupActionBar();
	}

	@Override
	protected void onPause()
	{
		pauseCPPFacade(facadePtr);
		super.onPause();
		container.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumeCPPFacade(facadePtr);
		container.load();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong("CONTAINER_CPP_FACADE", container.getNativeHandle());
		outState.putLong("MODEL_CPP_FACADE", model.getNativeHandle());
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		double requestedAspectRatio = model.getAspectRatio();

		if (requestedAspectRatio != 0) {
			Rect displayRectangle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

			int width;
			int height;

			// A ratio of 0 leaves the window untouched. On a 1080x1920 display with ratio 0.5625,
			// the width limits the window, giving 972x1728. On a 1920x1080 display with ratio 1.0,
			// the height limits it, giving 972x972.
			if (displayRectangle.height() * requestedAspectRatio < displayRectangle.width()) // if the height limits the window dimensions
			{
				height = (int) (displayRectangle.height() * 0.9f);
				width = (int) (height * requestedAspectRatio);
			} else // if the width limits the window dimensions
			{
				width = (int) (displayRectangle.width() * 0.9f);
				height = (int) (width / requestedAspectRatio);
			}

			window.setLayout(width, height);
		}

		container.attachTo(contentView2);
	}

	@Override
	protected void onStop()
	{
		// The content view is emptied on every stop, and onStart attaches the container again.
		contentView2.removeAllViews();
		super.onStop();
	}

	private native void destroyCPPFacade(long facadePtr);

	private native void pauseCPPFacade(long facadePtr);

	private native void resumeCPPFacade(long facadePtr);

	private native long createCPPFacade();
}
