/*
 * WebView that routes JavaScript messages between page scripts, a Java listener and a native
 * message processor. The constructor registers one JsBridge per handler name, covering the native
 * global names and the four Java names. Each bridge moves calls to the UI thread, where
 * handleJsData splits a message into handler and path, checks for close requests, then dispatches
 * to a Java handler or the native processor. A native facade handle created with each instance
 * backs the native calls and is destroyed in finalize. clear() detaches the listener and bridges,
 * blanks the page and destroys the view.
 */
package com.evtavio.elmedor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;

public class PYRWebView extends WebView
{
	public static final String SCHEME_DELIMITER = "://";
	public static final String PATH_DELIMITER = "/";
	public static final String INTER_OP = "interOp";
	public static final String CLI_WEBVIEW = "cliwebview";
	public static final String CONTENT = "content";
	public static final String JSLOG = "JSLog";

	public static final String SHOW = "show";
	public static final String HIDE = "hide";
	public static final String NONE = "none";
	public static final String READY = "ready";
	public static final String CLOSE = "close";
	public static final String CLOSE_WITH_PATH_DELIM = CLOSE + PATH_DELIMITER;
	public static final String CLOSE_ALL = CLOSE + "all";
	public static final String CLOSE_ALL_WITH_PATH_DELIM = CLOSE_ALL + PATH_DELIMITER;

	public static final String BBA_CLOSE = "bba" + PATH_DELIMITER + CLOSE;
	public static final String BBA_CLOSE_WITH_PATH_DELIM = BBA_CLOSE + PATH_DELIMITER;

	/**
	 * Handler names served in Java by handleJsData; any other handler goes to the native
	 * processor.
	 */
	private static String [] javaHandlerNames = new String[]{
			INTER_OP,
			CLI_WEBVIEW,
			CONTENT,
			JSLOG
	};
    private String[] handlerNames;

	public interface JsLogHandler {
		void onJsLog(String message);
	}

	public static class JsMessage
	{
		final String message;
		String handler = "", path = "";

		public JsMessage(String handlerName, String message) {
			this.message = canonicalizeBrowserMessage(handlerName, message);
			if (!TextUtils.isEmpty(this.message)) {
				int index = this.message.indexOf(SCHEME_DELIMITER);
				if (index > 0) {
					handler = this.message.substring(0, index);
					path = this.message.substring(index + SCHEME_DELIMITER.length(), this.message.length());
				}
			}
		}

		public String getMessage() {
			return message;
		}

		public String getPath() {
			return path;
		}

		@Override
		public String toString() {
			return message;
		}
	}

	/**
	 * Default no-op callbacks, so a listener overrides only what it needs.
	 */
	public static class WebViewListener {
		public void onClose() {}
		public void onShowChanged(boolean show) {}
		public void onMessage(JsMessage message) {}
	};

	@Keep
	public static String av_CommitID() {
		return "";
	}

	private static native String getGlobalHandlerNames();

	private native long getBrowserInter(long cppFacade);
	private native void setBrowserMessageProcessorFromWebForm(long cppFacadeThis);
	private native boolean postMessageProcessorMessage(long cppFacadeThis, String message);
	private native void resetBrowserMessageProcessor(long cppFacadeThis);
	private static native void logJavaScript(String message);
	private static native String canonicalizeBrowserMessage(String handler, String message);

	private native long createCPPFacade();
	private native void destroyCPPFacade(long cppFacadeThis);

	private WebViewListener listener;
	private JsLogHandler jsLogHandler;
	private boolean disableScrolling = false;
	/**
	 * Created per instance as soon as the superclass constructor returns; every native call below
	 * passes this handle, and a 0 handle is never destroyed.
	 */
	private long cppFacade = createCPPFacade();

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public PYRWebView(Context context)
	{
		// The MutableContextWrapper's base context can be replaced later without recreating the
		// view.
		super(new MutableContextWrapper(context));

		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		setBackgroundColor(Color.TRANSPARENT);

		WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(false);
		settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUserAgentString(settings.getUserAgentString() + " (PSWebCashierEmbedded)");

		// On API 21 and 22 a software layer is requested; the setLayerType override below decides
		// what is actually applied.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Native handler names arrive as one whitespace-separated string.
		handlerNames = getGlobalHandlerNames().split("\\s+");

		for(String curHandler: handlerNames) {
			addJavascriptInterface(new JsBridge(curHandler), curHandler);
		}

		for(String curHandler: javaHandlerNames) {
			addJavascriptInterface(new JsBridge(curHandler), curHandler);
		}

		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				ElmeDorApp.getInstance().logMessage(4, "PYRWebView console: " + consoleMessage.message());
				// Returning false lets the default console handling run as well.
				return false;
			}
		});
	}

	public void setPYRWebViewJavaScriptLogHandler(JsLogHandler jsLogHandler) {
		this.jsLogHandler = jsLogHandler;
	}

	private class JsBridge  {
		private String handlerName;

		public JsBridge(String handlerName){
			this.handlerName = handlerName;
		}

		@JavascriptInterface
		public void postMessage(final String message) {
			// Interface calls arrive on a WebView background thread; posting moves handling to the
			// UI thread, where the view and listener are used.
			PYRWebView.this.post( new Runnable() {
				@Override
				public void run() {
					handleJsData(new PYRWebView.JsMessage(handlerName, message));
				}
			});
		}
	}

	@Override
	public void setLayerType(int layerType, Paint paint) {
		// Only software-layer requests are applied: above API 23 they become hardware layers, and
		// requests for any other layer type are dropped.
		if (View.LAYER_TYPE_SOFTWARE == layerType) {
			int realLayerType = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE;
			super.setLayerType(realLayerType, paint);
		}
	}

	protected void _execute(String js) { loadJavaScript(js); }

	protected void _navigate(String url, long lastClick){
		loadUrl(url);
	}

	protected void _close() {
		if(listener != null) {
			listener.onClose();
		}
	}

	protected void _showBrowser(boolean show) {
		setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	protected void _startUserInteraction() {
	}

	public void computeScroll()
	{
		//disabling scrolling
		if (!disableScrolling) super.computeScroll();
	}

	@Override
	public void scrollTo(int x, int y)
	{
		//disabling scrolling
		if (!disableScrolling) super.scrollTo(x, y);
	}

	@Override
	public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	{
		boolean ret = disableScrolling ? false : super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		return ret;
	}

	public void disableScrolling(boolean disable)
	{
		disableScrolling = disable;
	}

	public void setBrowserMessageProcessorFromWebForm() {
		setBrowserMessageProcessorFromWebForm(cppFacade);
	}

	public long getBrowserInter() {
		return getBrowserInter(cppFacade);
	}

	public void resetBrowserMessageProcessor() {
		resetBrowserMessageProcessor(cppFacade);
	}

	public static boolean isUrlSchemeValid(String url) {
		if (url == null) {
			return false;
		}
		url = url.toLowerCase();
		// The url is lowercased first, so "elmedor" and "browser" match in any letter case.
		return url.startsWith(ElmeDorApp.getInstance().getAppSchemaPrefix())
				|| url.startsWith("elmedor")
				|| url.startsWith("browser");
	}

	public void loadJavaScript(String js) {
		evaluateJavascript(js, null);
	}

	public void setListener(WebViewListener listener) {
		this.listener = listener;
	}

	private boolean checkCloseMessage(String message)
	{
		// Matches close, closeall and bba/close, either exactly or followed by a slash, ignoring
		// case. For example "closeall/x" closes, but "closer" does not. A match also notifies the
		// listener.
		boolean result = message != null && (message.toLowerCase().equalsIgnoreCase(CLOSE) || message.toLowerCase().equalsIgnoreCase(CLOSE_ALL)
				|| message.toLowerCase().equalsIgnoreCase(BBA_CLOSE) || message.toLowerCase().startsWith(CLOSE_WITH_PATH_DELIM) || message.toLowerCase().startsWith(CLOSE_ALL_WITH_PATH_DELIM) || message.toLowerCase().startsWith(BBA_CLOSE_WITH_PATH_DELIM));

		if(result && listener != null){
			listener.onClose();
		}
		return result;
	}

	public void handleCliWebViewJs(JsMessage message)
	{
		if(listener == null){
			return;
		}

		// The path is never null because it defaults to empty; paths other than these two are
		// ignored.
		switch (message.getPath()){
			case SHOW:
				listener.onShowChanged(true);
				break;
			case HIDE:
				listener.onShowChanged(false);
				break;
		}
	}

	public void handleContentJs(JsMessage message)
	{
		if(listener == null){
			return;
		}

		switch (message.getPath()){
			case READY:
				listener.onShowChanged(true);
				break;
			case NONE:
				listener.onShowChanged(false);
				break;
		}
	}

	public void handleInterOpJs(JsMessage message)
	{
		if(listener != null){
			listener.onMessage(message);
		}
	}

	public void handleJSLog(JsMessage message) {
		ElmeDorApp.getInstance().logMessage(3, message.getMessage());
	}

	public void handleJsData(JsMessage message)
	{
		// Every message is logged natively first and, after dispatch, always goes to jsLogHandler,
		// close requests included.
		logJavaScript(message.message);
		if(!checkCloseMessage(message.getPath())){
			switch (message.handler) {
				case INTER_OP:
					handleInterOpJs(message);
					break;
				case CLI_WEBVIEW:
					handleCliWebViewJs(message);
					break;
				case CONTENT:
					handleContentJs(message);
					break;
				case JSLOG:
					handleJSLog(message);
					break;
				default:
					// Unknown names, including the native global handlers and an empty handler,
					// pass the whole message to the native processor.
					postMessageProcessorMessage(cppFacade, message.message);
			}
		}

		if(jsLogHandler != null){
			jsLogHandler.onJsLog(message.message);
		}
	}

	public void clear() {
		listener = null;

		for(String curHandler: handlerNames) {
			removeJavascriptInterface(curHandler);
		}

		for(String curHandler: javaHandlerNames) {
			removeJavascriptInterface(curHandler);
		}

		// Loads a blank page so the old content stops before the view is detached.
		loadUrl("about:blank");

		ViewGroup parent = (ViewGroup)getParent();
		if(parent!=null) {
			// Removes every child of the parent, not only this view.
			parent.removeAllViews();
		}

		// On API 22 the view is detached but not destroyed.
		if (Build.VERSION.SDK_INT != 22) {
			destroy();
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Frees the native facade when the view is garbage-collected.
		if (cppFacade != 0) destroyCPPFacade(cppFacade);
		super.finalize();
	}

}
