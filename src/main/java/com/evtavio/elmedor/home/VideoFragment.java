/*
 * Plays one video URL in a VideoView with a media controller and shows simple dialog 1 from the
 * host activity while the video loads. setParameters starts both playback and the dialog, and
 * onPrepared or onError dismisses the dialog. Cancelling the dialog, a playback error or releasing
 * Back on the video stops playback.
 */
package com.evtavio.elmedor.home;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evtavio.elmedor.AlertDialogFragment;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.net.R;

public class VideoFragment extends AlertDialogFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, GenericDialog.OnDialogCancelListener
{

	ElmeDorActivity activity;
	VideoView videoView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.videofragment, null);		
		ElmeDorApp.getInstance().translateView(view);
		
		activity = (ElmeDorActivity)getActivity();
		videoView = (VideoView)view.findViewById(R.id.video);
		videoView.setBackgroundColor(0x00000000);
		MediaController mc = new MediaController(activity);
		mc.setAnchorView(videoView);
		
		videoView.setMediaController(mc);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		
		videoView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Returning false lets the Back key go on to the activity after playback is
				// stopped.
				if( keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP ) {
					stop();
				}
				return false;
			}
		});
		
		return view;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		activity.dismissSimpleDialog(1);
	}

	public void stop() {
		videoView.stopPlayback();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		activity.dismissSimpleDialog(1);
		// Returning true marks the error as handled, so VideoView does not show its own error
		// dialog.
		return true;
	}

	/**
	 * Needs onCreateView to have run first, since it uses videoView and activity, which are set
	 * there.
	 */
	public void setParameters(String url) {
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		videoView.start();
		activity.showSimpleDialog(1).setOnDialogCancelListener(this);
	}

	@Override
	public void onDialogCancel(GenericDialog dialog) {
		stop();
	}
	
}
