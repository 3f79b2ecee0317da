/*
 * WebView client that tags its log lines with a name given at construction. It runs the bundled
 * init.js asset on every finished page, logs load errors and certificate errors, and cancels loads
 * that hit a certificate error. URLs prefixed with external- go to an outside handler instead of
 * the WebView.
 */
package com.evtavio.elmedor;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LoadingWebViewClient extends WebViewClient {

    private String tag;

    public LoadingWebViewClient(String tag) {
        super();
        this.tag = tag;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(ElmeDorApp.getInstance().getAssets().open("init.js")));
            // readLine drops line endings and none are added back, so the script is evaluated as
            // one line; a // comment in init.js would swallow everything after it.
            do {
                line = br.readLine();
                if (line != null) {
                    sb.append(line);
                }
            } while (line != null);
        } catch (IOException e) {
            ElmeDorApp.getInstance().logMessage(3, "failed to read javascript: " + e.getMessage());
            e.printStackTrace();
        }
        // Runs even after a read failure, with whatever text was read before it, possibly none.
        view.evaluateJavascript(sb.toString(), null);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ElmeDorApp.getInstance().logMessage(3, tag + " load error: Code = " + errorCode + ", Descr = " + description + ", Url = " + failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This newer API callback unpacks the request and error and reuses the older overload, so
        // both versions log in one format.
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        String message;
        switch (error.getPrimaryError()) {
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            default:
                message = "SSL Certificate error.";
                break;
        }
        ElmeDorApp.getInstance().logMessage(3, tag + " load error: " + message + ", url: " + error.getUrl());
        // The message only feeds the log. cancel() stops the load instead of proceeding past the
        // certificate error.
        handler.cancel();
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ElmeDorApp.getInstance().logMessage(3, tag + " load request: " + url);
        boolean result = true;
        if (url.toLowerCase().startsWith("external-")) {
            ElmeDorApp.getInstance().openURLExternal(url.substring(9));
        }
        else {
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }
}
