/*
 * Hosts web pages in a fragment, keeping one web view per hint in a static map so named pages such
 * as the cashier survive leaving the screen and can be reattached. A page is shown through setURL
 * or setContent, which detach the current views, obtain a cached or new view from createWebView,
 * and attach it to the layout in setupWebView. The web view client turns in-page navigation to
 * app-scheme paths into app actions such as closing the activity, going back or opening other
 * screens. A cashier loading overlay with a looping video and rotating messages covers the page
 * until it is removed. The retained fragment moves its web view between the activity and the
 * application context through a MutableContextWrapper as it attaches and detaches.
 */
package com.evtavio.elmedor.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import com.evtavio.elmedor.AlertDialogFragment;
import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.UrlResolver;
import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.EmailLauncher;
import com.evtavio.elmedor.utils.FileChooserChromeClient;

import io.card.payment.CardIOActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements the dialog cancel callback so that cancelling the loading dialog stops the page, and
 * the URL listener so that resolved logout URLs can be loaded into cached views.
 */
public class WebFragment extends AlertDialogFragment
        implements GenericDialog.OnDialogCancelListener, UrlResolver.UrlListener {

    /**
     * Lets the host react to a finished page's title and to links ending in .mp4 or .ogg, which
     * the page does not open itself.
     */
    public interface WebFragmentListener {
        void onPageTitle(String title);

        void onMediaLinkClicked(String url);
    }

    /**
     * Static, so it is shared by every instance and outlives each fragment; entries are keyed by
     * hint and removed by refresh, logout, updateUrl and the open and leave paths in the web view
     * client.
     */
    static Map<String, PYRWebView> hintViews = new HashMap<String, PYRWebView>();
    ViewGroup layout;
    ViewGroup cashierLoadingLayout;
    VideoView cashierLoadingVideoView;
    PYRWebView webView;
    String url;
    String hint;
    /**
     * Set by setURL when no activity is attached; onCreateView then runs the stored load with
     * delayedForceReload and clears the flag.
     */
    Boolean delayedLoad = false;
    Boolean delayedForceReload = false;
    private FileChooserChromeClient webChromeClient;
    private WebViewClient webViewClient;
    private View.OnKeyListener keyListener;

    private WebFragmentListener listener;

    /**
     * Position of the marketing message on screen; the timer advances it and wraps it around the
     * message count.
     */
    int marketingMessageIndex = 0;
    int marketingMessageCount;
    String marketingMessages[];
    TextView marketingMsgTextView;

    Handler timerHandler = new Handler();
    /**
     * Rotates the marketing text every two seconds while the cashier overlay is shown;
     * detachCashierLoadingView removes its callbacks.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            marketingMessageCount = getMessageCount();
            // The count is 3 or 4, never zero, so the modulo is defined; with 3 messages the index
            // runs 1, 2, 0, 1.
            marketingMessageIndex = (marketingMessageIndex + 1) % marketingMessageCount;
            if (marketingMessages != null && marketingMessageIndex < marketingMessages.length)
                marketingMsgTextView.setText(marketingMessages[marketingMessageIndex]);
            // Reposts itself, so it keeps running until its callbacks are removed from the
            // handler.
            timerHandler.postDelayed(this, 2000);
        }
    };


    /**
     * Retaining the instance keeps its fields, including the web view, when the activity is
     * recreated; onCreateView then reattaches that view to the new layout.
     */
    public WebFragment() {
        super();
        setRetainInstance(true);
    }


    /**
     * Used when the loading dialog is cancelled: removes the overlay, stops the load and blanks
     * the view with an empty document.
     */
    public void stop() {
        detachCashierLoadingView();
        webView.stopLoading();
        webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
    }

    /**
     * Returns true when a cached view was found for the hint; that view is first pulled out of its
     * old parent and rebound to the current activity. An empty or null hint always yields a new,
     * uncached view.
     */
    private boolean createWebView(String hint) {

        boolean reuse = false;
        if (hint != null && hint.length() > 0) {
            webView = hintViews.get(hint);
            if (webView != null) {
                reuse = true;
                detachCashierLoadingView();
                detachWebView();
                // Only views built by this method are cached, and each wraps its context in a
                // MutableContextWrapper, so the cast holds.
                if (getActivity() != null)
                    ((MutableContextWrapper) webView.getContext()).setBaseContext(getActivity());
            }
        } else {
            webView = null;
        }

        if (webView == null) {
            // The wrapper lets the view's base context be switched later between the activity and
            // the application context without rebuilding it.
            webView = new PYRWebView(new MutableContextWrapper(getActivity()));
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            WebSettings webSettings = webView.getSettings();
            FragmentActivity activity = getActivity();
            // Only a WebActivity host supplies web settings; under any other activity the new view
            // keeps its default settings.
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).configureWebSettings(webSettings);
            }
        }

        // Stores new and reused views alike, so a later call with the same hint gets this view
        // back.
        if (hint != null && hint.length() > 0) {
            hintViews.put(hint, webView);
        }

        return reuse;
    }

    public void clearWebView() {
        webView.loadData("", "text/html", "UTF-8");
    }

    /**
     * Shows raw HTML in a fresh, uncached view and clears url and hint so that refresh and the
     * back handling treat it as a plain page.
     */
    public void setContent(String html) {
        url = null;
        hint = null;
        detachCashierLoadingView();
        detachWebView();
        boolean reuse = createWebView(null);
        setupWebView();
        // createWebView(null) never reuses, so this branch always runs and the background is
        // always set to white.
        if (!reuse) {
            webView.setBackgroundColor(0xffffffff);
            webView.setBackgroundResource(android.R.color.white);
        }
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
        // Removes any history, so the back key has nothing to return to from this content.
        webView.clearHistory();
    }

    /**
     * Detaches the current views before loading, since the cached view for the new hint may
     * already be the one in the layout.
     */
    public void setURL(String url, String hint, boolean forceReload) {
        this.url = url;
        this.hint = hint;
        detachCashierLoadingView();
        detachWebView();
        if (this.getActivity() != null) {
            loadUrl(forceReload);
            delayedLoad = false;
        } else {
            // Without an activity the view cannot be built. The load is kept here and run from
            // onCreateView.
            delayedLoad = true;
            delayedForceReload = forceReload;
        }
    }

    /**
     * Hints for which an open web-load analyser session is kept; loading any other hint stops the
     * session first.
     */
    private boolean inWebLoadAnalyserWhiteList(String hint) {
        return "ice".equalsIgnoreCase(hint) || "iceleaderboards".equalsIgnoreCase(hint);
    }

    /**
     * Needs layout to exist, since setupWebView adds the view to it; this is why setURL delays the
     * call until onCreateView when there is no activity.
     */
    private void loadUrl(boolean forceReload) {
        boolean reuse = createWebView(hint);
        setupWebView();

        if (!inWebLoadAnalyserWhiteList(hint)) {
            ElmeDorApp.getInstance().WebLoadAnalyserStopSession();
        }

        // Append extra stuff to UA string
        if (!reuse) {
            // Only newly built views get here, so the suffix is added once per view even though
            // cached views come back through this method.
            WebSettings webSettings = webView.getSettings();
            String extraUA = " (PSWebCashierEmbedded)";
            webSettings.setUserAgentString(webSettings.getUserAgentString() + extraUA);

            // The cashier shows its own video overlay; every other page shows simple dialog 1,
            // whose cancellation stops the load through onDialogCancel.
            if ("cashier".equalsIgnoreCase(hint))
                attachCashierLoadingView();
            else ((ElmeDorActivity) getActivity()).showSimpleDialog(1)
                    .setOnDialogCancelListener(WebFragment.this);
            webView.setBackgroundColor(0x00000000); //transparent
            webView.setBackgroundResource(android.R.color.transparent);
        }

        // A cached view keeps its page, so it is reloaded only when forceReload is set; a new view
        // always loads url.
        if (!reuse || forceReload) {
            webView.loadUrl(url);
            ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("load_url");
        }
    }

    /**
     * Must run after createWebView and after layout is inflated; it adds the view to layout and
     * routes keys, page events and script messages to this fragment.
     */
    private void setupWebView() {
        ViewGroup.LayoutParams fp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(webView, fp);
        webView.setWebViewClient(webViewClient);
        webView.setOnKeyListener(keyListener);
        webView.setWebChromeClient(webChromeClient);
        // request the focus, so that key events reach the onKeyListener
        webView.requestFocus();
        // Consumed by onPageFinished, so the history is cleared once the next page has finished
        // loading.
        clearHistoryRequest = true;

        webView.setListener(new PYRWebView.WebViewListener() {
            @Override
            public void onMessage(PYRWebView.JsMessage msg) {
                // Script messages become app-scheme URIs; for example a message path is appended
                // to the app's schema prefix and handed to the app's URI handler.
                final Uri uri = Uri.parse(ElmeDorApp.getInstance().getAppSchemaPrefix() + msg.getPath());
                ElmeDorApp.getInstance().handleUriInternal(uri, false);
            }

            @Override
            public void onClose() {
                getActivity().finish();
            }

        });
    }

    /**
     * Returns 4 for either of the two named verticals and 3 otherwise, matching the number of
     * strings attachCashierLoadingView fills.
     */
    private int getMessageCount() {
        if (ElmeDorApp.isFullTiltVertical())
            return 4;
        else if (ElmeDorApp.isSportsVertical())
            return 4;
        else return 3;
    }

    private boolean clearHistoryRequest;

    /**
     * Adds the overlay as a child of the web view, so it covers the page and is removed with it.
     * The messages are built only when the array is null, which detachCashierLoadingView restores.
     */
    private void attachCashierLoadingView() {
        if (marketingMessages == null) {
            // Sets the count and sizes the array from the same value, so every slot is filled in
            // one of the branches below.
            marketingMessages = new String[marketingMessageCount = getMessageCount()];
            if (ElmeDorApp.isFullTiltVertical()) {
                marketingMessages[0] = ElmeDorApp.getInstance().translate("TXTMOB_23X000X000_Full_Tilt_players_s_ELL");
                marketingMessages[1] = ElmeDorApp.getInstance().translate("TXTMOB_Pioneers_in_online_gaming_sinc_ELL");
                marketingMessages[2] = ElmeDorApp.getInstance().translate("TXTMOB_The_home_of_The_Deal");
                marketingMessages[3] = ElmeDorApp.getInstance().translate("TXTMOB_Available_on_mobileX_tablet_an_ELL");
            } else if (ElmeDorApp.isSportsVertical()) {
                marketingMessages[0] = ElmeDorApp.getInstance().translate("TXTMOB_The_home_of_Spin_X_Bet_Xselect_ELL");
                marketingMessages[1] = ElmeDorApp.getInstance().translate("TXTMOB_Bet_In_Play_and_Cash_Out_at_an_ELL");
                marketingMessages[2] = ElmeDorApp.getInstance().translate("TXTMOB_Available_on_mobileX_desktop_a_ELL");
                marketingMessages[3] = ElmeDorApp.getInstance().translate("TXTINT_BRAND_BetStars");
            } else {
                marketingMessages[0] = ElmeDorApp.getInstance().translate("TXTMOB_Over_a_Billion_tournaments_hel_ELL");
                marketingMessages[1] = ElmeDorApp.getInstance().translate("TXTMOB_Over_100_Billion_Real_Money_ha_ELL");
                marketingMessages[2] = ElmeDorApp.getInstance().translate("TXTMOB_More_than_60_Million_players_w_ELL");
            }
        }

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cashierLoadingLayout = (ViewGroup) li.inflate(R.layout.cashier_loading, null);
        ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.addView(cashierLoadingLayout, vp);
        cashierLoadingLayout.setBackgroundColor(0xff000000);

        // The lookups go through the activity, so they find the inflated views only once the web
        // view sits in the activity's view hierarchy; loadUrl calls setupWebView before this
        // method for that reason.
        cashierLoadingVideoView = (VideoView) getActivity().findViewById(R.id.video_view);
        marketingMsgTextView = (TextView) getActivity().findViewById(R.id.marketing_msg);
        if (!ElmeDorApp.isPokerVertical() && !ElmeDorApp.isSportsVertical()
                && !ElmeDorApp.isFullTiltVertical()) {
            marketingMsgTextView.setVisibility(View.INVISIBLE);
        }
        // Starts the message rotation at once; the runnable first advances the index, so the first
        // shown message is at index 1.
        timerHandler.postDelayed(timerRunnable, 0);

        try {
            cashierLoadingVideoView.setMediaController(null);
            // raw video resource of the loading animation
            String resId1 = "android.resource://" + getActivity().getPackageName() + "/2131624021";
            Uri uri1 = Uri.parse(resId1);
            cashierLoadingVideoView.setVideoURI(uri1);
        } catch (Exception e) {
            ElmeDorApp.getInstance().logMessage(Log.DEBUG,
                    WebFragment.class.getSimpleName() + ": Cashier Loading Movie Error: " + e.getMessage());
        }

        // The overlay and its children take no clicks, leaving touches to the page beneath.
        cashierLoadingLayout.setClickable(false);
        cashierLoadingVideoView.setClickable(false);
        marketingMsgTextView.setClickable(false);

        cashierLoadingVideoView.setBackgroundColor(0xff000000);
        cashierLoadingVideoView.setZOrderOnTop(true);
        // Playback starts only once the video is prepared, and looping keeps it running until
        // detachCashierLoadingView pauses it.
        cashierLoadingVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                cashierLoadingVideoView.start();
            }
        });
    }

    /**
     * Cashier, freemium and ice pages are not reloaded in place: their cached views are dropped
     * and the app opens them again, so a new view is built. Other pages reload in the current view
     * behind simple dialog 1.
     */
    public void refresh() {
        if (!"cashier".equalsIgnoreCase(hint)) {
            ((ElmeDorActivity) getActivity()).showSimpleDialog(1)
                    .setOnDialogCancelListener(WebFragment.this);
        }

        if ("cashier".equalsIgnoreCase(hint)) {
            url = null;
            hint = null;
            hintViews.remove("cashier");
            ElmeDorApp.getInstance().openCashier();
        } else if ("freemium".equalsIgnoreCase(hint)) {
            url = null;
            hint = null;
            hintViews.remove("freemium");
            ElmeDorApp.getInstance().openFreemium();
        } else if ("ice".equalsIgnoreCase(hint)) {
            url = null;
            hint = null;
            hintViews.remove("ice");
            ElmeDorApp.getInstance().openIce(null);
        } else webView.reload();
    }

    /**
     * Rebinds a retained view to the new activity before the base class attaches, so the view
     * works with the new activity's context.
     */
    @Override
    public void onAttach(Context activity) {
        if (webView != null && activity instanceof Activity) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext((Activity) activity);
        }
        super.onAttach(activity);
    }

    /**
     * Acts only when the overlay is attached, so it may be called repeatedly from setURL, the
     * lifecycle callbacks and the loading_off path.
     */
    private void detachCashierLoadingView() {
        if (cashierLoadingLayout != null && cashierLoadingLayout.getParent() != null) {
            if (timerHandler != null && timerRunnable != null)
                timerHandler.removeCallbacks(timerRunnable);

            if (cashierLoadingVideoView != null && cashierLoadingVideoView.getParent() != null) {
                cashierLoadingVideoView.pause();
                ((ViewGroup) cashierLoadingVideoView.getParent()).removeView(cashierLoadingVideoView);
            }
            ((ViewGroup) cashierLoadingLayout.getParent()).removeView(cashierLoadingLayout);
            // Cleared so the next attach rebuilds the messages for the current vertical.
            marketingMessages = null;
        }
    }

    /**
     * Does nothing for a view without a parent, so calling it twice is harmless.
     */
    private void detachWebView() {

        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);

            // release the activity, so no memory leaks
            ((MutableContextWrapper) webView.getContext())
                    .setBaseContext(ElmeDorApp.getInstance().getApplicationContext());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment and shared by every view placed through setupWebView.
        webViewClient = new LoadingWebViewClient("Web Fragment") {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) listener.onPageTitle(webView.getTitle());
                // Clears the history after the first page that finishes after setupWebView, so
                // back does not lead to a page from an earlier use of the view.
                if (clearHistoryRequest) {
                    view.clearHistory();
                    clearHistoryRequest = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                ElmeDorApp.getInstance().logMessage(Log.DEBUG,
                        WebFragment.class.getSimpleName() + ": error received during connection to "
                                + failingUrl + ": " + description + "(" + errorCode + ")");
                ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("website_loading_error");
            }

            @SuppressLint("DefaultLocale")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String originalUrl) {
                // Matching is done on the lowercased copy, while originalUrl is passed on wherever
                // case must be kept.
                String url = originalUrl.toLowerCase();
                if (url.startsWith("mailto:")) {
                    EmailLauncher.sendEmail(url);

                } else if (url.endsWith(".mp4") || url.endsWith(".ogg")) {

                    if (listener != null) listener.onMediaLinkClicked(originalUrl);

                } else if (PYRWebView.isUrlSchemeValid(url)) {
                    // The contains checks run in this order and the first match wins, so a URL
                    // carrying several of these paths gets only the earliest action.
                    if (url.contains("/cashier/backbutton") || url.contains("/freemium/backbutton")) {
                        try {
                            ComponentActivity activity = getActivity();
                            if (activity != null) {
                                activity.onBackPressed();
                            }
                        } catch (IllegalStateException e) {
                            ElmeDorApp.getInstance().logMessage(Log.DEBUG, "onBackPressed() error:" + e.getMessage());
                        }
                    } else if (url.contains("/cashier/_goback") || url.contains("/freemium/_goback")) {
                        if (webView.canGoBack())
                            webView.goBack();
                    } else if ((url.contains("/freemium/leave"))) {
                        // Dropping the freemium entry means the next opening builds a fresh view
                        // instead of reusing this one.
                        WebFragment.this.url = null;
                        WebFragment.this.hint = null;
                        WebFragment.hintViews.remove("freemium");
                        getActivity().finish();
                    } else if ((url.contains("/cashier/leave"))) {
                        getActivity().finish();
                    } else if (url.contains("/cashier/loading_on")) {
                        ((ElmeDorActivity) WebFragment.this.getActivity()).showSimpleDialog(1)
                                .setOnDialogCancelListener(WebFragment.this);
                    } else if (url.contains("/cashier/loading_off")) {
                        ((ElmeDorActivity) WebFragment.this.getActivity()).dismissSimpleDialog(1);
                        detachCashierLoadingView();
                    } else if (url.contains("/cashier/report_geo_location")) {
                        reportGeoLocation();
                    } else if (url.contains("/cashier/is_card_io_supported")) {
                        boolean cameraAvailable = CardIOActivity.canReadCardWithCamera();
                        // Answers the page by calling its setCardIOSupported function with 1 when
                        // CardIOActivity can read cards with the camera and 0 otherwise.
                        view.loadUrl("javascript:setCardIOSupported(" + (cameraAvailable ? 1 : 0) + ")");
                    } else if (url.contains("/cashier/start_card_io")) {
                        ((ElmeDorActivity) WebFragment.this.getActivity()).requestCameraPermission(124);
                    } else if (url.contains("/vipstore/hide")) {
                        getActivity().finish();
                    } else if (url.contains("/" + "finishedA".toLowerCase())) {
                        ElmeDorApp.getInstance().finishTutorial("finishedA");
                    } else if (url.contains("/" + "finishedB".toLowerCase())) {
                        ElmeDorApp.getInstance().finishTutorial("finishedB");
                    } else if (url.contains("/tutorialcashier")) {
                        if (ElmeDorApp.getInstance().isPlayMoney()) {
                            if (ElmeDorApp.getInstance().isFreemiumEnabled())
                                ElmeDorApp.getInstance().openFreemium();
                        } else ElmeDorApp.getInstance().openCashier();
                        getActivity().finish();
                    } else if (url.contains("/support/close")) {
                        getActivity().finish();
                    } else if (url.contains("/belnetra/trigger/")) {
                        int index = url.indexOf("/belnetra/trigger");
                        // 18 is the length of "/belnetra/trigger/", so the substring starts just
                        // after the trailing slash.
                        String triggerText = url.substring(index + 18);
                        ElmeDorApp.getInstance().showWebCashierCloseDepositAssist(false);
                    } else if (url.contains("/cashier/open") || url.contains("/freemium/open")) {
                        WebFragment.this.url = null;
                        WebFragment.this.hint = null;
                        // Drops the cached entry that matches the path, blanks the view, then
                        // posts the URI to the app handler so the screen is opened again after
                        // this callback returns.
                        WebFragment.hintViews.remove(url.contains("/cashier/open") ? "cashier" : "freemium");
                        webView.setBackgroundColor(0x00000000); //transparent
                        webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                ElmeDorApp.getInstance().handleUri(Uri.parse(originalUrl));
                            }
                        });
                    } else view.post(new Runnable() {
                        @Override
                        public void run() {
                            ElmeDorApp.getInstance().handleUri(Uri.parse(originalUrl));
                        }
                    });

                } else if (url.startsWith("external-")) {
                    ElmeDorApp.getInstance().openURLExternal(originalUrl.substring(9));
                } else {
                    // Ordinary links are cleaned and loaded in this view; url follows them only
                    // for pages other than cashier, freemium and ice, whose url stays as it was.
                    view.loadUrl(ElmeDorApp.getInstance().cleanupURL(originalUrl));
                    if (!"cashier".equalsIgnoreCase(hint)
                            && !"freemium".equalsIgnoreCase(hint)
                            && !"ice".equalsIgnoreCase(hint)) {
                        WebFragment.this.url = originalUrl;
                    }
                }
                // Always true, so the web view never navigates on its own; every branch above
                // decides what happens.
                return true;
            }
        };

        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Both the down and up events of the back key are consumed when the page handles
                // back, but the action runs only on the up event, so a press acts once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Because && binds tighter than ||, the cashier always takes this branch,
                    // while freemium takes it only when the view can go back.
                    if ("cashier".equalsIgnoreCase(hint) ||
                            "freemium".equalsIgnoreCase(hint) && webView.canGoBack()) {
                        // The action value 1 is KeyEvent.ACTION_UP.
                        if (event.getAction() == 1) {
                            webView.loadUrl("javascript:if (document.onBackButton) { document.onBackButton(); } else { location.href = 'elmedor://"
                                    + hint + "/_goback'; }");
                        }
                        return true;
                    } else if (webView.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            webView.goBack();
                        }
                        return true;
                    }
                }

                return false;
            }
        };

        // Drives simple dialog 1 from load progress and reports start and finish events to the
        // web-load analyser.
        webChromeClient = new FileChooserChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (getActivity() != null) {
                    // At 100 the dialog is dismissed; below 100 only freemium and ice pages show
                    // it, since setURL already shows it for other pages and the cashier uses its
                    // own overlay.
                    if (newProgress == 100) {
                        ((ElmeDorActivity) getActivity()).dismissSimpleDialog(1);
                        ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("view_finish_loading");
                    } else {
                        if ("freemium".equalsIgnoreCase(hint) ||
                                "ice".equalsIgnoreCase(hint)) {
                            ((ElmeDorActivity) getActivity()).showSimpleDialog(1)
                                    .setOnDialogCancelListener(WebFragment.this);
                        }
                        ElmeDorApp.getInstance().WebLoadAnalyserreportEvent("view_start_loading");
                    }
                }
            }
        };

        // register in order to receive URL dispatch instruction
        UrlResolver.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (ViewGroup) inflater.inflate(R.layout.webfragment, container, false);
        ElmeDorApp.getInstance().translateView(layout);
        // A postponed load builds its view here, once the layout exists. Otherwise a retained view
        // from an earlier view hierarchy is attached to the new layout.
        if (delayedLoad) {
            loadUrl(delayedForceReload);
            delayedLoad = false;
        } else if (webView != null) {
            setupWebView();
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        // Unhooks the clients and listeners that reference this fragment, because the view may
        // stay alive in hintViews after the fragment is gone.
        detachCashierLoadingView();
        if (webView != null) {
            webView.setOnKeyListener(null);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setListener(null);
            webView.stopLoading();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        detachCashierLoadingView();
        detachWebView();
        super.onDestroyView();
        // Stops the analyser session whenever the view is torn down, whatever page was shown.
        ElmeDorApp.getInstance().WebLoadAnalyserStopSession();
    }

    @Override
    public void onDialogCancel(GenericDialog dialog) {
        // Cancelling the loading dialog blanks the page rather than leaving a half-loaded one.
        stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        detachCashierLoadingView();
    }

    @Override
    public void onResume() {
        super.onResume();
        reportGeoLocation();
        // Lets the cashier or freemium page react to the app returning to the foreground, if it
        // defines document.onResume.
        if ("cashier".equalsIgnoreCase(hint) || "freemium".equalsIgnoreCase(hint))
            webView.loadUrl("javascript:if (document.onResume) { document.onResume(); }");
    }

    /**
     * Cashier and freemium views stay in the map while their logout URLs are requested; updateUrl
     * later loads those URLs into them and removes them. Every other cached view is dropped at
     * once.
     */
    public static void logout() {
        Iterator<Map.Entry<String, PYRWebView>> iterator = hintViews.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PYRWebView> entry = iterator.next();
            String hint = entry.getKey();
            if ("cashier".equalsIgnoreCase(hint)) {
                ElmeDorApp.getInstance().getResolveURL("mc_webcashier_logout", "cashier");
            } else if ("freemium".equalsIgnoreCase(hint)) {
                ElmeDorApp.getInstance().getResolveURL("mc_freemium_logout", "freemium");
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Static, so it reaches the cached cashier view from any instance; it is called on resume and
     * when the cashier page asks for it.
     */
    public static void reportGeoLocation() {
        // If geo location is enabled, report the detected country to the cashier page
        if (ElmeDorApp.getInstance().isGeoLocationEnabled()) {
            WebView cashier = hintViews.get("cashier");
            if (cashier != null) {
                String geoLocation = ElmeDorApp.getInstance().getDetectedCountry();
                if (geoLocation != null) {
                    // Passes the detected country to the page's document.onGeolocation handler, if
                    // the page defines one.
                    cashier.loadUrl("javascript:if (document.onGeolocation) { document.onGeolocation('" + geoLocation + "'); }");
                    ElmeDorApp.getInstance().ptrace(0, "WebCashier: geo location data was reported");
                } else {
                    ElmeDorApp.getInstance().ptrace(0, "WebCashier: geo location data is unavailable");
                }
            }
        }
    }

    /**
     * Handles only the two logout ids, each for its matching hint; any other id leaves the map
     * unchanged.
     */
    @Override
    public void updateUrl(String id, String hint, String url) {
        Iterator<String> iterator = hintViews.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if ("cashier".equalsIgnoreCase(key)) {
                if ("cashier".equalsIgnoreCase(hint) && "mc_webcashier_logout".equalsIgnoreCase(id)) {
                    hintViews.get(key).loadUrl(url);
                    // Removal goes through the iterator, so the key set is changed without
                    // breaking the loop.
                    iterator.remove();
                }
            } else if ("freemium".equalsIgnoreCase(key)) {
                if ("freemium".equalsIgnoreCase(hint) && "mc_freemium_logout".equalsIgnoreCase(id)) {
                    hintViews.get(key).loadUrl(url);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Hands a card number to the cached cashier page's setCreditCardNumber function, stopping
     * after the first cashier key.
     */
    public void setCardNumber(String cardNumber) {
        Iterator<String> iterator = hintViews.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if ("cashier".equalsIgnoreCase(key)) {
                WebView webView = hintViews.get("cashier");
                webView.loadUrl("javascript:setCreditCardNumber(\"" + cardNumber + "\")");
                break;
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns the
     * callbacks off.
     */
    public void setListener(WebFragmentListener listener) {
        this.listener = listener;
    }

}
