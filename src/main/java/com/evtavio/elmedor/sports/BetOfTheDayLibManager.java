/*
 * Manages one shared web view for the bet-of-the-day page, optionally in a compact mode that
 * stacks a fixed-height black strip with a looping video over the web view. attachToGroup creates
 * or reparents the view and decides whether to reload it by loading about:blank and calling
 * requestURL; _onURLResolved then loads the URL with any hash fragment added. The first real page
 * finish, or every one in compact mode, requests the auth token and applies pending focus, and
 * pageLoaded gates JavaScript calls and focus changes. When the page reports it is shown,
 * webViewListener requests the balance and hides the video. release tears down the view and the
 * player.
 */
package com.evtavio.elmedor.sports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

@SuppressWarnings("JniMissingFunction")
public class BetOfTheDayLibManager implements TextureView.SurfaceTextureListener {
    private static BetOfTheDayLibManager instance;

    private PYRWebView webView;

    /**
     * Fragment from the latest attach, added to each resolved URL until the next attach replaces
     * it.
     */
    private String hashFragment;
    /**
     * Set on the first finished non-blank page and cleared by release; gates _callJSMethod and
     * setFocusWanted.
     */
    private boolean pageLoaded;

    private long cppFacade;

    private boolean compactMode = false;

    /**
     * focusWanted is the requested state and focusApplied the last one sent to native, so only
     * changes are sent.
     */
    private boolean focusWanted;
    private boolean focusApplied;

    private LinearLayout controlsLayout;
    private TextureView videoView;
    private MediaPlayer mediaPlayer;
    private boolean videoPrepared;

    /**
     * Context of the latest container, used to build the compact video views and the media player.
     */
    private Context context;

    private PYRWebView.WebViewListener listener;
    /**
     * Always passed to the web view in compact mode; it does its own work, then forwards to the
     * outside listener if one is set.
     */
    private PYRWebView.WebViewListener webViewListener = new PYRWebView.WebViewListener() {
        public void onClose() {
            if (listener != null) {
                listener.onClose();
            }
        }

        public void onShowChanged( boolean show ) {
            if( show ) {
                // Showing the page requests the balance and stops and hides the video strip before
                // the outside listener is told.
                requestBalance();
                hideVideo();
            }
            if( listener != null ) {
                listener.onShowChanged(show);
            }
        }
    };


    private void applyFocus() {
        // E.g. wanted true and applied false sends requestFocus(true) once; further calls with the
        // same value send nothing.
        if (focusWanted != focusApplied) {
            requestFocus( focusWanted );
            focusApplied = focusWanted;
        }
    }

    @SuppressWarnings("unused")
    private void _callJSMethod(String js) {
        // Calls made before the first page has finished are dropped, not queued.
        if( webView != null && pageLoaded ) {
            String jsMethodCode = "javascript:" + js;
            webView.loadUrl(jsMethodCode);
        }
    }

    @SuppressWarnings("unused")
    private void _onURLResolved(String url) {
        if (webView != null) {
            if(hashFragment!=null && hashFragment.length()!=0)
                url += "/#" + hashFragment;
            webView.loadUrl(url);
        }
    }

    private BetOfTheDayLibManager() {
        // Handle kept so the console bridge can pass it to processLogMessage.
        cppFacade = createCPPFacade();
    }

    private native long createCPPFacade();
    protected native boolean processURL(String scheme, String host, String path);
    private native void requestURL();
    private native void requestAuthToken(boolean refreshOnly);

    private native void requestFocus(boolean focus);

    private native void processLogMessage(long cppFacade, String message);
    private native void requestBalance();
    private native boolean isReloadUrl();


    public static BetOfTheDayLibManager getInstance() {
        if (instance == null) {
            instance = new BetOfTheDayLibManager();
        }
        return instance;
    }

    public boolean isCompact() {
        return this.compactMode;
    }

    public void setFocusWanted(boolean focusWanted) {
        this.focusWanted = focusWanted;
        // Before the page has loaded only the wish is stored; onPageFinished applies it later.
        if (pageLoaded) {
            applyFocus();
        }
    }

    public void setListener(PYRWebView.WebViewListener listener)
    {
        this.listener = listener;
    }

    public void removeFromGroup(ViewGroup container) {
        if (webView != null && container != null) {
            if (webView.getParent() == container) {
                ViewGroup parent = ((ViewGroup) webView.getParent());
                parent.removeView(webView);
                ((MutableContextWrapper) webView.getContext()).setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
            }
        }
    }

    @SuppressLint("InlinedApi")
    public void attachToGroup(ViewGroup container, String hashFragment, boolean reload, boolean compact) {
        this.context = container.getContext();
        this.hashFragment = hashFragment;
        this.compactMode = compact;

        // Captured before the view is made, so the reload choice below can tell a new view from a
        // reused one.
        boolean created = webView == null;

        if( webView == null ) {
            webView = new PYRWebView(container.getContext());
            // Scrolling is set only when the view is created; a later attach with a different
            // compact flag does not change it.
            if( compact )
                webView.disableScrolling(true);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

            // Added under the name "console", so the page's console.log calls reach log();
            // JavascriptInterface methods run on a background thread, hence the post to the view's
            // thread before calling native.
            class BetOfTheDayConsoleBridge {
                @JavascriptInterface
                public void log( final String message ) {
                    webView.post( new Runnable() {
                        @Override public void run() {
                            processLogMessage(cppFacade, message);
                        }
                    } );
                }
            }
            webView.addJavascriptInterface( new BetOfTheDayConsoleBridge(), "console" );

            webView.setWebViewClient(new LoadingWebViewClient("Bet Of The Day View") {
                @Override
                public void onPageFinished(WebView view, final String url) {
                    super.onPageFinished(view, url);

                    // The about:blank load used to clear the page must not count as the page being
                    // loaded.
                    if( url.equalsIgnoreCase( "about:blank" ) )
                        return;

                    // In compact mode every real page finish asks for the auth token again;
                    // applyFocus still sends only a changed focus state.
                    if( !pageLoaded || compact )
                    {
                        requestAuthToken( false );

                        applyFocus();

                        pageLoaded = true;
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String stringUrl) {
                    Uri uri = Uri.parse(stringUrl);

                    String path = uri.getPath() == null ? "" : uri.getPath();
                    return processURL(uri.getScheme(), uri.getHost(), path.startsWith("/")?path.substring(1):path);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
            });
        } else {
            if (webView.getParent() != null) {
                ViewGroup parent = ((ViewGroup) webView.getParent());
                parent.removeView(webView);
            }
            if( container != null) {
                ((MutableContextWrapper) webView.getContext()).setBaseContext(container.getContext());
            }
        }

        // A reused view reloads if the fragment is non-empty, reload is set or native isReloadUrl
        // is true (checked only when the first two fail); a new view always loads. E.g. reused
        // view, empty fragment, reload false and isReloadUrl false keeps the current page.
        if( !created && ((this.hashFragment != null && this.hashFragment.length() > 0) || reload || isReloadUrl()) ){
            // Need to reload page from scratch if only hash fragment.
            webView.loadUrl("about:blank");
            requestURL();
        } else if( created ) {
            // Need to reload page from scratch if only hash fragment.
            webView.loadUrl("about:blank");
            requestURL();
        }

        if( container != null ) {
            // If this is the compact version, add the webview to the group with fixed layout heights
            // then add the video player layout to the container with the same dimensions (laid out on top of the webview)

            if( compact )
            {
                DisplayMetrics metrics = webView.getContext().getResources().getDisplayMetrics();
                // 176dp in pixels, rounded: density 2.0 gives 352.5, cast to 352.
                final int height = (int)(176*metrics.density + 0.5f);
                // Only compact mode sets the listener, so video hiding on show happens only there.
                webView.setListener(webViewListener);

                container.addView(webView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        height));

                // Added after the web view with the same height, so a stacking container draws
                // this black strip over it.
                controlsLayout = new LinearLayout(context);
                controlsLayout.setGravity( Gravity.CENTER);
                controlsLayout.setBackgroundColor(Color.BLACK);

                container.addView(controlsLayout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    height));

                videoView = new TextureView(context);
                videoView.setSurfaceTextureListener(this);
                // Square video of side height, centred by the strip's gravity.
                controlsLayout.addView(videoView, new LinearLayout.LayoutParams(height, height));

            } else {
                container.addView(webView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            webView.requestFocus();
        }
    }

    /** Initialise video player **/
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        Surface s = new Surface(surface);

        try {
            // A new surface replaces any earlier player, so only one player is held at a time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // MediaPlayer.create returns null on failure; the next call then throws and the catch
            // below logs it.
            mediaPlayer = MediaPlayer.create(context, R.raw.spade);

            mediaPlayer.setSurface(s);
            mediaPlayer.setLooping(true);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    videoPrepared = true;

                    // Starts only while visible, so a video already hidden by hideVideo stays
                    // paused.
                    if (videoView.getVisibility() == View.VISIBLE) {
                        mediaPlayer.start();
                    }
                }
            });
            // The factory returns an already prepared player, so start it here as well.
            videoPrepared = true;
            if (videoView.getVisibility() == View.VISIBLE) {
                mediaPlayer.start();
            }
        } catch( Exception e ) {
            ElmeDorApp.getInstance().logMessage(3, BetOfTheDayLibManager.class.getSimpleName() + ": Loading Movie Error: " + e.getMessage());
        }
    }
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Pause and hide the video, then give the webview focus
     */
    private void hideVideo() {
        // controlsLayout exists only after a compact attach, so in full mode this does nothing.
        if( controlsLayout != null ) {
            if( mediaPlayer != null)
                mediaPlayer.pause();

            videoView.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);

            if( webView != null ) {
                webView.requestFocus();
            }
        }
    }

    public void release() {
        if(webView != null && webView != null ) {
            // Listener and client are cleared before clear(), so the old view sends no more
            // callbacks here; pageLoaded is reset so the next attach builds a new view and waits
            // for its load.
            webView.setListener(null);
            webView.setWebViewClient(null);
            webView.clear();
            webView = null;
            pageLoaded = false;
        }

        if(controlsLayout != null ){
            controlsLayout.clearAnimation();
            videoView.clearAnimation();
        }

        if( mediaPlayer != null) {
            // Releasing frees the player's native resources; it is set to null so a later surface
            // creates a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
