/*
 * Shows a deposit web page in a dialog, holding one WebView in static fields so the page outlives
 * each dialog. Navigations whose paths contain fastdeposit markers are intercepted and turned into
 * a numeric state. While no dialog is open, that state shows as an icon on the room screen's
 * deposit button; onDismiss applies states still pending when a dialog closes. reset requests a
 * logout URL through the app's resolver, and updateUrl loads it and drops the WebView, so the next
 * onCreateView builds a fresh one. The constructor and onDestroyView keep the static instance
 * pointing at the dialog whose view exists.
 */
package com.evtavio.elmedor.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.MutableContextWrapper;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.UrlResolver;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.room.RoomActivity;
import com.evtavio.elmedor.room.RoomActivityCocos;
import com.evtavio.elmedor.widget.NewsView;

public class FastDepositDialog extends BaseDialog implements UrlResolver.UrlListener {
    /**
     * Set by creation, by a reset navigation or by reopening with state 0, and cleared when any
     * page finishes loading.
     */
    private static boolean loading = true;

    private static WebView webView;

    /**
     * Button codes used by setButtonState: 1 alert, 2 error, 3 animated spinner, 4 process. 5
     * marks a result already pushed to the button, so onDismiss only clears it.
     */
    private static int state;

    private static FastDepositDialog instance;

    private static void startLoading() {
        loading = true;
    }

    private static void finishLoading() {
        loading = false;
    }

    public static int getState() {
        return state;
    }

    /**
     * True only while a dialog exists and its page has not yet finished loading.
     */
    public static boolean isShowing() {
        return instance!=null && isLoading();
    }

    public static boolean isLoading() {
        return loading;
    }

    /**
     * Acts only when the current activity is one of the two room activities; otherwise state is
     * left unchanged. Any code outside 1 to 4 is stored as 0 and removes the end drawable.
     */
    public static void setButtonState(final int newState) {
        final ElmeDorActivity activity = (ElmeDorActivity)ElmeDorApp.getInstance().getCurrentActivity();
        if(activity!=null && (activity instanceof RoomActivity || activity instanceof RoomActivityCocos)) {
            final Button b = (activity instanceof RoomActivity) ?
                    ((RoomActivity)activity).getFastDepositTableButton() : ((RoomActivityCocos)activity).getFastDepositButton();

            state = newState;

            if(state==1) {
                b.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.fd_i_alert), null);
            }
            else
            if(state==2) {
                b.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.fd_i_error), null);
            }
            else
            if(state==3) {
                b.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.fd_spinner), null);
                ((AnimationDrawable)b.getCompoundDrawables()[2]).start();
            }
            else
            if(state==4) {
                b.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.fd_i_process), null);
            }
            else {
                state = 0;
                b.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    public FastDepositDialog() {
        // The navigation handler checks this field to choose between updating the button now and
        // leaving the state for onDismiss.
        instance = this;
    }

    private static void detachWebView() {
        if(webView!=null && webView.getParent()!=null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }

    /**
     * Swapping in a bare loading client stops the fastdeposit interception and loading-flag
     * handling before the page is stopped. The logout request comes last, and its answer reaches
     * updateUrl.
     */
    public static void reset() {
        state = 0;
        detachWebView();
        if(webView!=null) {
            webView.setWebViewClient(new LoadingWebViewClient("Fast Deposit") {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

            });
            webView.stopLoading();
        }

        resolveLogoutUrl();
    }

    private static void resolveLogoutUrl() {
        if(webView!=null) {
            // Sends this class's name as the target, which is the value updateUrl matches against.
            ElmeDorApp.getInstance().getResolveURL("mc_webcashier_logout", FastDepositDialog.class.getName());
        }
    }

    private void setupWebView() {
        webView.setWebViewClient(new LoadingWebViewClient("Setup View") {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                finishLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Errors are only logged at level 3; they change neither the state nor the loading
                // flag.
                ElmeDorApp.getInstance().logMessage(3, FastDepositDialog.class.getSimpleName() + ": error received during connection to " + failingUrl + ": " + description + "("
                        + errorCode + ")");
            }

            @SuppressLint("DefaultLocale")
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the lower-case copy is used for matching; the original url is what gets
                // loaded or opened, so its case is kept.
                final String lcase = url.toLowerCase();
                final ElmeDorActivity activity = (ElmeDorActivity) (ElmeDorApp.getInstance().getCurrentActivity());
                if (activity != null && (activity instanceof RoomActivity || (activity instanceof RoomActivityCocos)) && PYRWebView.isUrlSchemeValid(lcase)) {
                    // With a dialog open, state 3 stays pending, and onDismiss later shows the
                    // spinner.
                    if (lcase.contains("/fastdeposit/processing")) {
                        state = 3;
                        if (instance == null)
                            setButtonState(state);
                    } else if (lcase.contains("/fastdeposit/success")) {
                        // With no dialog, the button gets the process icon and state becomes 5, so
                        // a later dismissal just clears it. With a dialog open, nothing stays
                        // pending. Failure and alert below follow the same pattern.
                        state = 4;
                        if (instance == null) {
                            setButtonState(state);
                            state = 5;
                        } else
                            state = 0;
                    } else if (lcase.contains("/fastdeposit/failure")) {
                        state = 2;
                        if (instance == null) {
                            setButtonState(state);
                            state = 5;
                        } else
                            state = 0;
                    } else if (lcase.contains("/fastdeposit/reset")) {
                        state = 0;
                        setButtonState(state);
                        startLoading();
                    } else if (lcase.contains("/fastdeposit/hide")) {
                        if (instance != null)
                            instance.dismiss();
                    } else if (lcase.contains("/fastdeposit/alert")) {
                        state = 1;
                        if (instance == null) {
                            setButtonState(state);
                            state = 5;
                        } else
                            state = 0;
                    } else if (lcase.contains("/fastdeposit/validationalert")) {
                        // Unlike the plain alert, state 1 is kept even with a dialog open, so
                        // onDismiss shows the alert icon when the dialog closes.
                        state = 1;
                        if (instance == null)
                            setButtonState(state);
                    } else if (lcase.contains("/fastdeposit/loading_on")) {
                        // 1 identifies the progress dialog
                        activity.showSimpleDialog(1);
                    } else if (lcase.contains("/fastdeposit/loading_off")) {
                        // Code 1 pairs with the showSimpleDialog call above.
                        activity.dismissSimpleDialog(1);
                    } else {
                        ElmeDorApp.getInstance().handleUri(Uri.parse(url));
                    }
                } else {
                    // The prefix is 9 characters long, so "external-abc" opens "abc" outside the
                    // app.
                    if (lcase.startsWith("external-")) {
                        ElmeDorApp.getInstance().openURLExternal(url.substring(9));
                    } else {
                        view.loadUrl(ElmeDorApp.getInstance().cleanupURL(url));
                    }
                }
                // Returning true for every URL means the WebView never navigates by itself; each
                // load above is explicit.
                return true;
            }
        });
    }

    public void loadUrl(String url) {
        if(webView!=null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static WebView is placed in this layout's container each time a view is created.
        View layout = inflater.inflate(R.layout.dialog__fastdeposit, container, false);
        FrameLayout content = (FrameLayout) layout.findViewById(R.id.container);

        if(webView==null) {
            // The MutableContextWrapper lets later dialogs reuse this WebView by swapping its base
            // context to their activity instead of building a new one.
            webView = new NewsView(new MutableContextWrapper(getActivity()));
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " (PSWebCashierEmbedded)");
            state = 0;
            startLoading();
        }
        else {
            if(getActivity()!=null)
                ((MutableContextWrapper)webView.getContext()).setBaseContext(getActivity());

            // A reused WebView with a pending state keeps its loading flag as it was.
            if(state==0)
                startLoading();
        }

        // Clears the button icon while the dialog is open; in a room activity this also sets state
        // to 0.
        setButtonState(0);

        // Installed on every creation, replacing the bare client that reset leaves behind.
        setupWebView();

        // addView needs a WebView with no parent, which detachWebView in onDestroyView and reset
        // provides.
        content.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

        content.setVisibility(View.VISIBLE);

        UrlResolver.getInstance().addListener(this);

        return layout;
    }

    @Override
    public void onDestroyView() {
        // Detaching lets the static WebView join the next dialog's container. With instance null,
        // later navigations update the button directly.
        detachWebView();
        instance = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // States 1 and 3 were left pending while the dialog was open and now reach the button. 5
        // was already shown, so it is cleared. Other states are left as they are.
        switch (state) {
        case 1:
        case 3:
            setButtonState(state);
            break;
        case 5:
            state = 0;
            break;
        }
    }

    @Override
    protected void onShowDialog(DialogInterface dialog) {
        super.onShowDialog(dialog);

        Point point = new Point();
        ((Dialog)dialog).getWindow().getWindowManager().getDefaultDisplay().getSize(point);

        // Divides the screen size by this factor. Example: a 1920x1080 phone screen becomes
        // 1476x830, since each compound division truncates the result to an int.
        double scale;
        if(DeviceInfoAndroid.getInstance()._isTablet())
            scale = 1.2;
        else
            scale = 1.3;

        point.x /= scale;
        point.y /= scale;
        ((Dialog)dialog).getWindow().setLayout(point.x, point.y);

        ((Dialog)dialog).setCanceledOnTouchOutside(true);
    }

    @Override
    public void updateUrl(String urlKey, String target, String url) {
        // Ignores results meant for other targets. After loading the URL it drops the static
        // reference, so the next onCreateView starts a new WebView with state 0.
        if(webView!=null && FastDepositDialog.class.getName().equalsIgnoreCase(target)) {
            webView.loadUrl(url);
            webView = null;
        }
    }

}
