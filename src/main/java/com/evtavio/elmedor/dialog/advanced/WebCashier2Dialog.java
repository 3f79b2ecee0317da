/*
 * Hosts the shared web cashier from WebCashierLibManager inside this dialog's content frame.
 * onInitView registers the dialog as the manager's listener and attaches its frame, createDialog
 * asks it to load the URL built from the native tag and parameter, and _dismiss reverses both.
 * While the page loads, a looping video overlay with a marketing message covers the frame, shown
 * and hidden through setMovieVisible. A phone held in landscape is switched to portrait while the
 * dialog is open and put back on dismiss.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.WebFragment;
import com.evtavio.elmedor.net.R;

public class WebCashier2Dialog extends AdvancedDialog implements WebCashierLibManager.WebCashierListener
{
	private ImageButton closeButton;

	private TextView marketingText = null;
	private TextView marketingMessageView = null;
	private ViewGroup loadingView = null;
	private VideoView videoView = null;
	private ViewGroup contentFrame = null;
	private Boolean forcedLandscape;
	
	public WebCashier2Dialog()
	{
		cancelable = true;
	}
	
	private void hideMovie()
	{
		if( loadingView != null )
		{
			if( videoView != null )
			{
				videoView.pause();
				videoView.setZOrderOnTop(false);
			}
						
			if( loadingView.getParent() != null )
			{
				((ViewGroup)loadingView.getParent()).removeView(loadingView);
			}
		}
	}

	private void showMovie()
	{
		// Sets the overlay up only when it is not already a child of the content frame, so
		// repeated calls don't add it twice.
		if( loadingView == null || loadingView.getParent() == null || loadingView.getParent() != contentFrame )
		{
			try
			{
				videoView.setMediaController(null);
				String path = "android.resource://" + getActivity().getPackageName() + "/2131624021";
				Uri vidPath = Uri.parse("" + path);
				videoView.setVideoURI(vidPath);
			}
			catch (Exception e)
			{
				ElmeDorApp.getInstance().logMessage(Log.DEBUG, WebFragment.class.getSimpleName() + ": Cashier Loading Movie Error: " + e.getMessage());
			}

			videoView.setClickable(false);
			videoView.setBackgroundColor(Color.BLACK);
			// Puts the video surface above the window so it stays visible over the web content;
			// hideMovie undoes this.
			videoView.setZOrderOnTop(true);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				public void onPrepared(MediaPlayer mp)
				{
					mp.setLooping(true);
					videoView.start();
				}
			});
			contentFrame.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	private native String getTag(long handle);
	private native String getParam(long handle);

	@Override
	protected void onInitView(View view)
	{
		super.onInitView(view);

		contentFrame = ((ViewGroup)view.findViewById(R.id.content_frame));
		
		WebCashierLibManager.getInstance().setListener(this);
		
		marketingText = ((TextView)view.findViewById(R.id.wc_marketing_tv));
		marketingText.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Copies any non-empty marketing text into the loading overlay; empty text leaves
				// the last message in place.
				if( s.length() > 0 && marketingMessageView != null )
				{
					marketingMessageView.setText(s.toString());
				}
			}
		});
		
		loadingView = (ViewGroup)((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cashier_loading, null);
		loadingView.setClickable(false);

		closeButton = (ImageButton)view.findViewById(R.id.cashier_close_btn);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				close();
			}
		});
		
		marketingMessageView = (TextView)loadingView.findViewById(R.id.marketing_msg);
		videoView = (VideoView)loadingView.findViewById(R.id.video_view);
		WebCashierLibManager.getInstance().attachTo(contentFrame);
				
		// Set true only when a phone in landscape is switched to portrait, which tells _dismiss to
		// restore landscape.
		forcedLandscape = true;
		
		// Phones held in landscape are switched to portrait while the cashier is open.
		if( !DeviceInfoAndroid.getInstance()._isTablet() && DeviceInfoAndroid.getInstance()._isLandscape() )
		{
			((ElmeDorActivity)(getActivity())).setOrientationFor(Configuration.ORIENTATION_PORTRAIT);
		} else {
			forcedLandscape = false;
		}
	}
	
	@Override
	public void _dismiss(boolean isCanceledOnDismiss)
	{
		WebCashierLibManager.getInstance().setListener(null);
		WebCashierLibManager.getInstance().detachFrom(contentFrame);

		if( forcedLandscape )
		{
			((ElmeDorActivity)(getActivity())).setOrientationFor(Configuration.ORIENTATION_LANDSCAPE);
		}
		
		// The web view is destroyed only on a cancelling dismiss; otherwise only the listener and
		// the frame are detached.
		if(isCanceledOnDismiss)
		{
			WebCashierLibManager.getInstance().destroyWebView();
		}
		super._dismiss(isCanceledOnDismiss);
	}

	@Override
	public void setMovieVisible(boolean visible) {
		if (visible) {
			showMovie();
			updateCloseButton(true, false);
		} else {
			hideMovie();          
			updateCloseButton(false, false);
		}
	}

	@Override
	protected void createDialog(long handle)
	{
		super.createDialog(handle);
		// Requests the cashier URL and then shows the loading overlay with the close button
		// visible.
		WebCashierLibManager.getInstance().requestURL(getTag(handle), getParam(handle));
		
		setMovieVisible(true);
		
		closeButton.setImageResource(R.drawable.cashier_button_close_dark);
		closeButton.setBackgroundColor(Color.BLACK);
	}

	@Override
	public void updateCloseButton(boolean show, boolean dark)
	{
		closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
		// dark=true switches the button to its light image on white; dark=false changes visibility
		// only and keeps the current image.
		if( dark == true ) {
			closeButton.setImageResource(R.drawable.cashier_button_close_light);
			closeButton.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Removes the dim behind the dialog before the base class creates the view.
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
