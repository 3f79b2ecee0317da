/*
 * Forwards file chooser requests from web content to FileChooserManager, tagging the callback type
 * with a request code: 102 for the Uri array callback of onShowFileChooser and 103 for the single
 * Uri callback of openFileChooser.
 */
package com.evtavio.elmedor.utils;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Routes file chooser requests from web content to the image picker.
 */
public class FileChooserChromeClient extends WebChromeClient {

    private void launchChooser(ValueCallback valueCallback, int requestCode) {
        FileChooserManager fileChooserManager = FileChooserManager.getInstance();
        // Starts a picker only when no earlier callback is still waiting for its result, so only
        // one request is pending at a time.
        if (valueCallback != null && fileChooserManager != null && fileChooserManager.getCallback() == null) {
            fileChooserManager.launchPicker(valueCallback, requestCode);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        launchChooser(valueCallback, 102);
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        launchChooser(valueCallback, 103);
    }

}
