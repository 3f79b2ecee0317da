/*
 * Shows a web page in a dialog sized to the whole display, using a new PYRWebView for each dialog.
 * onInitView builds the view and adds it, createDialog loads the native "URL" parameter into it, a
 * close from the page closes the dialog, and _dismiss removes and destroys the view.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.MutableContextWrapper;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class WebDisplayDialog extends AdvancedDialog
{
    private ViewGroup contentFrame;

    private PYRWebView webView;


    @Override
    protected void onInitView(View inflatedView)
    {
        super.onInitView(inflatedView);

        contentFrame = (ViewGroup) inflatedView.findViewById(R.id.content_frame);

        // The view belongs to this dialog alone and is destroyed when the dialog is dismissed.
        webView = new PYRWebView(contentFrame.getContext());
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new LoadingWebViewClient("Web Display Dlg")
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if (ElmeDorApp.getInstance().traceWebAndResolver())
                {
                    ElmeDorApp.getInstance().ptrace(0, "WEB AND RESOLVER: Web Display Dlg finished loading");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // A close request from the page closes this dialog.
        webView.setListener(new PYRWebView.WebViewListener()
        {
            @Override
            public void onClose()
            {
                WebDisplayDialog.this.close();
            }
        });

        ((MutableContextWrapper)webView.getContext()).setBaseContext(contentFrame.getContext());
        contentFrame.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.requestFocus();
    }

    @Override
    public void _dismiss(boolean difference)
    {
        super._dismiss(difference);
        // The view is destroyed only while it is still inside contentFrame; otherwise it is left
        // alone.
        if (webView != null && contentFrame != null)
        {
            if (webView.getParent() == contentFrame)
            {
                ((ViewGroup)webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        }
    }

    @Override
    protected void createDialog(long theDialogCPP)
    {
        super.createDialog(theDialogCPP);

        //get parameters
        String url = processMobileParam(theDialogCPP,"URL");

        // onInitView must have run first, or webView is still null here.
        webView.loadUrl(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog from being dimmed.
        Window window = getDialog().getWindow();
        //noinspection ResourceType
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onShowDialog(DialogInterface dialogInterface)
    {
        // Sizes the window to the display's full width and height before the base class shows it.
        Point displaySize = new Point();
        Dialog dialog = (Dialog)dialogInterface;
        //noinspection ConstantConditions,ConstantConditions
        dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(displaySize);
        dialog.getWindow().setLayout(displaySize.x, displaySize.y);
        super.onShowDialog(dialogInterface);
    }


}
