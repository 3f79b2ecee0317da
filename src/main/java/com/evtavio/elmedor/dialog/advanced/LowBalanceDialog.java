/*
 * Fills the low-balance dialog with the account user read from native code, then adds a web view
 * to the layout's webview_container frame at full width and a fixed height of 50
 * density-independent pixels. The web view is tagged "browser" and gets a file-chooser chrome
 * client and a loading client named after this class.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.FileChooserChromeClient;

/**
 * Low balance dialog showing the account user and an embedded browser.
 */

public class LowBalanceDialog extends AdvancedDialog {
  private native String retrieveAccountUser();

  @Override
  protected void onInitView(View view) {
    super.onInitView(view);

    // Read from native code again at each view initialisation.
    String userId = retrieveAccountUser();
    TextView userIdLabel = (TextView) contentView.findViewWithTag("user_id");

    userIdLabel.setText(userId);

    addBrowserView(view);
  }

  private void addBrowserView(View view) {
    WebView webView = new PYRWebView(view.getContext());
    webView.setTag("browser");
    webView.setWebChromeClient(new FileChooserChromeClient());
    webView.setWebViewClient(
            new LoadingWebViewClient(LowBalanceDialog.class.getName())
    );

    FrameLayout browserContainer = (FrameLayout)view.findViewById(
            R.id.webview_container
    );

    // Converts 50 dp to pixels for this display; at density 2.0 this gives 100 px, and the cast
    // drops any fraction.
    int height = (int)TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            50.0F,
            getResources().getDisplayMetrics()
    );
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height
    );

    browserContainer.addView(webView, layoutParams);
  }
}
