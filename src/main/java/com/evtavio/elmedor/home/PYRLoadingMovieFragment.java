/*
 * Shows a black, non-clickable loading screen that loops a bundled video while cycling marketing
 * strings in a text view every two seconds. newInstance stores the string array in the fragment
 * arguments, and onCreateView reads it back. onCreateView also starts a Handler runnable that
 * reposts itself and starts playback once the player reports it is prepared. The text loop keeps
 * rescheduling itself until stopMovie removes it; stopMovie also pauses the video.
 */
package com.evtavio.elmedor.home;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.evtavio.elmedor.AlertDialogFragment;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class PYRLoadingMovieFragment extends AlertDialogFragment {

    private ViewGroup loadingLayout;
    private VideoView loadingVideoView;
    private Handler timerHandler;
    private Runnable timerRunnable;
    private TextView marketingMsgTextView;
    /**
     * Position of the next message to show; it starts at 0 and wraps modulo the array length.
     */
    private int marketingMessageIndex;

    public static PYRLoadingMovieFragment newInstance(final String[] marketingTextList) {
        PYRLoadingMovieFragment alert = new PYRLoadingMovieFragment();
        Bundle args = new Bundle();
        args.putStringArray("MKT_TEXTS", marketingTextList);
        alert.setArguments(args);
        return alert;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cashier_loading, parent, false);
        loadingLayout = rootView.findViewById(R.id.loading_movie_layout);
        loadingVideoView = rootView.findViewById(R.id.video_view);
        marketingMsgTextView = rootView.findViewById(R.id.marketing_msg);
        // Outside the two vertical builds the message view is made INVISIBLE rather than GONE, so
        // it still keeps its space in the layout.
        if (!(ElmeDorApp.isPokerVertical() || ElmeDorApp.isFullTiltVertical())) {
            marketingMsgTextView.setVisibility(View.INVISIBLE);
        }
        final String[] marketingMessages = getArguments().getStringArray("MKT_TEXTS");
        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The array needs at least one entry, because the first run reads index 0.
                String MessageToDisplay = marketingMessages[marketingMessageIndex];
                marketingMsgTextView.setText(MessageToDisplay);
                // With three messages the index runs 0, 1, 2, 0, so the texts repeat in order
                // every six seconds.
                marketingMessageIndex = (++marketingMessageIndex) % marketingMessages.length;
                timerHandler.postDelayed(this, 2000);
            }
        };
        // A zero delay shows the first message on the next pass of the message loop instead of
        // after two seconds.
        timerHandler.postDelayed(timerRunnable, 0);
        try {
            loadingVideoView.setMediaController(null);
            // Builds an android.resource URI from the package name and the raw resource id, so the
            // video is played from the app package.
            Uri myVideoUri = Uri.parse("android.resource://" + getActivity()
                    .getPackageName() + "/" + R.raw.wait_loading_animation2);
            loadingVideoView.setVideoURI(myVideoUri);
        } catch (Exception e) {
            Log.e("Cashier Loading Movie:", e.getMessage());
        }
        loadingLayout.setBackgroundColor(Color.BLACK);
        loadingLayout.setClickable(false);
        loadingVideoView.setClickable(false);
        marketingMsgTextView.setClickable(false);
        loadingVideoView.setBackgroundColor(Color.BLACK);
        // Puts the video surface above the window, so it draws over the black layout behind it.
        loadingVideoView.setZOrderOnTop(true);
        loadingVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the animation running until stopMovie pauses it.
                mp.setLooping(true);
                loadingVideoView.start();
            }
        });
        return rootView;
    }

    public void stopMovie() {
        if ((timerHandler != null) && (timerRunnable != null)) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        // With the handler nulled, a second call skips the removal step.
        timerHandler = null;
        // Pauses only while the view is still attached to a parent.
        if ((loadingVideoView != null) && (loadingVideoView.getParent() != null)) {
            loadingVideoView.pause();
        }
    }
}
