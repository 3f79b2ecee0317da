/*
 * Shows the web migration view from WebMigrationLibManager in a dialog and swaps it with a looping
 * loading video while pages load. The dialog registers itself as the manager's loading listener.
 * Through onLoadingChanged it detaches the web view and shows the overlay while loading, then
 * removes the overlay and reattaches the view. Creating the dialog asks the manager for a URL by a
 * native tag and starts in the loading state.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.WebFragment;
import com.evtavio.elmedor.net.R;

public class WebMigrationDialog extends AdvancedDialog implements WebMigrationLibManager.LoadingListener
{
    private ViewGroup contentFrame;
    private ViewGroup loadingView;
    private ImageButton closeButton;
    private TextView marketingMsg;
    private VideoView videoView;
    private TextView marketingText;


    public WebMigrationDialog()
    {
        super();
        this.cancelable = true;
    }

    @Override
    protected void onInitView(View inflatedView)
    {
        super.onInitView(inflatedView);

        contentFrame = (ViewGroup)inflatedView.findViewById(R.id.content_frame);
        WebMigrationLibManager.getInstance().setLoadingListener(this);
        marketingText = (TextView)inflatedView.findViewById(R.id.wc_marketing_tv);
        // Copies each non-empty text set on marketingText into the overlay's marketingMsg; empty
        // text leaves the overlay message unchanged.
        marketingText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if (charSequence.length() > 0)
                {
                    if (marketingMsg != null)
                    {
                        marketingMsg.setText(charSequence.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }

    });

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; only showLoadingView adds it to contentFrame.
        loadingView = (ViewGroup)inflater.inflate(R.layout.cashier_loading, null);
        loadingView.setClickable(false);

        closeButton = (ImageButton)loadingView.findViewById(R.id.cashier_loading_close_btn);
        // The overlay's close button is always visible and closes the dialog.
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View theView)
            {
                WebMigrationDialog.this.close();
            }
        });

        marketingMsg = (TextView)loadingView.findViewById(R.id.marketing_msg);

        videoView = (VideoView)loadingView.findViewById(R.id.video_view);

        WebMigrationLibManager.getInstance().attach(contentFrame);
    }

    @Override
    public void _dismiss(boolean animate)
    {
        WebMigrationLibManager.getInstance().detach(contentFrame);
        // Only an animated dismiss destroys the manager's view.
        if(animate)
        {
            WebMigrationLibManager.getInstance().destroyWebView();
        }
        super._dismiss(animate);
    }

    @Override
    protected void createDialog(long theDialogCPP)
    {
        super.createDialog(theDialogCPP);

        WebMigrationLibManager.getInstance().requestURL(getTag(theDialogCPP));
        // Starts in the loading state, so the overlay shows until the manager reports that loading
        // finished.
        onLoadingChanged(true);
    }

    private native String getTag(long theDialogCPP);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Window window = getDialog().getWindow();
        //noinspection ResourceType
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onLoadingChanged(boolean theIsLoading)
    {
        // The web view and the overlay take turns in contentFrame: loading detaches the view
        // before adding the overlay, and finishing removes the overlay before reattaching the
        // view.
        if (theIsLoading)
        {
            WebMigrationLibManager.getInstance().detach(contentFrame);
            showLoadingView();
        }
        else
        {
            hideLoadingView();
            WebMigrationLibManager.getInstance().attach(contentFrame);
        }
    }

    private void hideLoadingView()
    {
        // Pauses the video and takes it off the top z-order before removing the overlay from
        // whatever parent holds it.
        if(loadingView != null)
        {
            if(videoView != null)
            {
                videoView.pause();
                videoView.setZOrderOnTop(false);
            }

            if(loadingView.getParent() != null)
            {
                ((ViewGroup)(loadingView.getParent())).removeView(loadingView);
            }

        }
    }

    private void showLoadingView()
    {
        // Adds the overlay only when it is not already in contentFrame, so repeated loading
        // signals do not add it twice.
        if (loadingView == null || loadingView.getParent() == null || loadingView.getParent() != contentFrame)
        {
            try
            {
                videoView.setMediaController(null);
                // The video comes from the app's raw loading_movie resource; a failure to set it
                // is logged, and the overlay is still shown.
                Uri videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.loading_movie);
                videoView.setVideoURI(videoUri);
            }
            catch (Exception e)
            {
                ElmeDorApp.getInstance().logMessage(3, WebFragment.class.getSimpleName() + ": Loading Movie Error: " + e.getMessage());
            }
            videoView.setClickable(false);
            videoView.setBackgroundColor(Color.BLACK);
            // Draws the VideoView surface on top of the window so the video shows over the dialog
            // content.
            videoView.setZOrderOnTop(true);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer theMP)
                {
                    // Playback starts once the video is prepared and loops until hideLoadingView
                    // pauses it.
                    theMP.setLooping(true);
                    videoView.start();
                }
            });
            contentFrame.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}
