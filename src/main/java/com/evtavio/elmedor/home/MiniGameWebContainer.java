/*
 * Builds a view that shows a game web page behind a looping splash video and loading overlay, and
 * bridges the page to a native facade addressed by nativeHandle. The constructor either creates a
 * facade from the model's native handle or reuses a given one, and either creates a fresh web view
 * or takes one from CVLCache when the model names a web cache. load() shows the loading state and
 * loads the URL or runs the cached game. The splash fades once the page finishes loading or a
 * first server message arrives, depending on the model. Page messages are forwarded natively.
 * detach() tears down the video and web state, and release() also destroys the facade.
 */
package com.evtavio.elmedor.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.WebAppModel;
import com.evtavio.elmedor.net.R;

public class MiniGameWebContainer implements TextureView.SurfaceTextureListener{

	/**
	 * Zero means no facade; release() destroys it and resets it to zero, so a second release skips
	 * the native call.
	 */
	private long nativeHandle = 0;
	private Context context;
	private PYRWebView webView;
	private CloseListener closeListener;
	private View rootView;
	private View closeButton;
	/**
	 * Applied both at construction and again after the splash fades, whereas the reload flag below
	 * is applied whenever the loading state is shown.
	 */
	private boolean closeButtonVisible;
	private boolean closeButtonVisibleOnReload;
	private WebAppModel model;
	/**
	 * Non-null only when the model has a non-empty web cache name; it selects the cached web view
	 * path in the constructor, load() and detach().
	 */
	private CVLCache cache;

	/* loading widgets */
	private FrameLayout webContainer;
	private TextureView videoView;
	private ViewGroup loadingView;
	private MediaPlayer mediaPlayer;
	private Surface videoSurface;
	/**
	 * Set once the splash player exists and is prepared; showLoadingState() starts playback only
	 * when this is true.
	 */
	private boolean movieReady;
	/**
	 * Set when the splash has faded; it stops a second fade and lets load() skip reloading unless
	 * the model asks for a server state sync.
	 */
	private boolean interactionReady;

	public MiniGameWebContainer(Context context, final CloseListener listener,
			WebAppModel model, boolean visibleOnLoading,
			boolean closeButtonVisibleOnReload, long cppFacadeHandle) {
		// Delegates with hardware acceleration turned off.
		this(context, listener, model, visibleOnLoading,
				closeButtonVisibleOnReload, cppFacadeHandle, false);
	}

	public MiniGameWebContainer(Context context, final CloseListener listener,
			WebAppModel model, boolean visibleOnLoading,
			boolean closeButtonVisibleOnReload, long cppFacadeHandle,
			boolean useHardwareAcceleration) {
		this.context = context;
		this.closeListener = listener;
		this.closeButtonVisible = visibleOnLoading;
		this.closeButtonVisibleOnReload = closeButtonVisibleOnReload;
		this.model = model;

		// A zero handle creates a new facade; otherwise the given handle is kept and passed to
		// reloadJavaObject, whose returned value is not used.
		if (cppFacadeHandle == 0) {
			nativeHandle = createCPPFacade(model.getNativeHandle());
		} else {
			nativeHandle = cppFacadeHandle;
			reloadJavaObject(cppFacadeHandle);
		}

		// getWebCacheName() must not return null here, since length() is called on it.
		if (model.getWebCacheName().length() > 0) {
			cache = CVLCache.getInstance();
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; attachTo() supplies match-parent layout params later.
		rootView = inflater.inflate(R.layout.mini_game_web_container, null);

		webContainer = (FrameLayout) rootView.findViewById(R.id.webview);

		closeButton = rootView.findViewById(R.id.close);
		closeButton.setVisibility(visibleOnLoading ? View.VISIBLE : View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose();
				}
			}
		});

		// Only a freshly created view gets the scroll, overscroll and black background settings; a
		// cached view is used as the cache returns it.
		if (cache == null) {
			webView = new PYRWebView(context);
			if (this.model.isScrollable()) {
				webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
			} else {
				webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			webView.setHorizontalScrollBarEnabled(this.model.isScrollable());
			webView.setVerticalScrollBarEnabled(this.model.isScrollable());
			webView.setBackgroundColor(Color.BLACK);
			webContainer.addView(webView);
		} else {
			webView = cache.attachTo(context, webContainer);
		}

		if (useHardwareAcceleration) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		webView.setListener(new PYRWebView.WebViewListener() {

			@Override
			public void onClose() {
				if (listener != null) {
					listener.onClose();
				}
			}

			@Override
			public void onMessage(PYRWebView.JsMessage message) {
				// For example, with hideSplashOnSignal() false, the first message whose path
				// contains "game/sendToServer" fades the splash; later ones are skipped because
				// interactionReady is then true.
				if (!interactionReady && !MiniGameWebContainer.this.model.hideSplashOnSignal()
						&& message.getPath().contains("game/sendToServer")) {
					_onReadyForUserInteraction();
				}
				String textToSend = message.getMessage();
				// Messages containing "game/sound/" reach native code only while the web view is
				// visible; all others are always forwarded.
				if (!textToSend.contains("game/sound/") || MiniGameWebContainer.this.webView.getVisibility() == View.VISIBLE)
					postMessage(nativeHandle, textToSend);
			}
		});

		webView.setWebViewClient(new LoadingWebViewClient("Web Application") {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ElmeDorApp.getInstance().logMessage(Log.DEBUG, "Web Application finish load");

				// For a model that hides the splash on load, the first finished page reveals the
				// web view; reloads after that do nothing until setModel() or load() clears
				// interactionReady.
				if (!interactionReady && MiniGameWebContainer.this.model.hideSplashOnLoad()) {
					_onReadyForUserInteraction();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The base client gets the first chance to handle the URL.
				if (super.shouldOverrideUrlLoading(view, url)) {
					return true;
				}

				// Matching uses a lowercased copy, but handleUri still receives the original URL
				// with its casing.
				String lowerCaseUrl = url.toLowerCase();

				if (lowerCaseUrl.equals("browser://close")) {
					if (listener != null) {
						listener.onClose();
					}
					return true;
				} else if (PYRWebView.isUrlSchemeValid(lowerCaseUrl)) {
					// Posted to the view so URI handling runs after this callback has returned
					// true.
					view.post(new Runnable() {

						@Override
						public void run() {
							ElmeDorApp.getInstance().handleUri(Uri.parse(url));
						}
					});
					return true;
				}

				return false;
			}
		});

		webView.setPYRWebViewJavaScriptLogHandler(new PYRWebView.JsLogHandler() {

			@Override
			public void onJsLog(String message) {
				// Only log lines containing "PTRACE" are traced; all others are dropped.
				if (message != null && message.contains("PTRACE")) {
					ElmeDorApp.getInstance().ptrace(Log.DEBUG, message);
				}
			}
		});

		videoView = (TextureView) rootView.findViewById(R.id.video_view);
		// Registering here makes onSurfaceTextureAvailable() build the splash player once the
		// texture exists.
		videoView.setSurfaceTextureListener(this);
		loadingView = (ViewGroup) rootView.findViewById(R.id.loading_view);
	}

	private void _onClose() {
		if (closeListener != null) {
			closeListener.onClose();
		}
	}

	/**
	 * Guarded so that signals from both the page load and a message fade the splash only once.
	 */
	private void _onReadyForUserInteraction() {
		if (!interactionReady) {
			interactionReady = true;
			revealWebView();
		}
	}

	private native void changeModelNative(long nativeHandle, long modelHandle);

	private native long createCPPFacade(long model);

	private native void destroyCPPFacade(long nativeFacade);

	/**
	 * A one-second fade to transparent; fill-after keeps the view at zero alpha once the fade
	 * ends.
	 */
	private Animation createFadeOutAnimation() {
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(1000);
		fadeOut.setFillAfter(true);

		return fadeOut;
	}

	/**
	 * Only the loading view's animation carries the end listener, which pauses the player and
	 * hides both views; the video view gets its own fade instance.
	 */
	private void revealWebView() {

		Animation fadeOut = createFadeOutAnimation();
		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
				videoView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		});

		loadingView.startAnimation(fadeOut);

		fadeOut = createFadeOutAnimation();
		videoView.startAnimation(fadeOut);

		closeButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.GONE);

		if (webView != null) {
			webView.requestFocus();
		}
	}

	private native void postMessage(long nativeHandle, String message);

	private native long reloadJavaObject(long nativeFacade);

	/**
	 * Clearing the animations is needed because fill-after left both views at zero alpha; without
	 * it they would become visible but stay transparent.
	 */
	private void showLoadingState() {
		loadingView.clearAnimation();
		videoView.clearAnimation();
		closeButton.setVisibility(closeButtonVisibleOnReload ? View.VISIBLE : View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);

		// Playback restarts only when the player was marked ready and isn't already playing.
		if (movieReady && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void _loadJavaScript(String script) {
		if (webView != null) {
			webView.loadJavaScript(script);
		}
	}

	/**
	 * Clearing interactionReady makes the next load() reload the URL and show the splash again;
	 * the cache choice made in the constructor is kept.
	 */
	public void setModel(WebAppModel model) {
		this.model = model;
		changeModelNative(nativeHandle, model.getNativeHandle());
		interactionReady = false;
	}

	/**
	 * Detaches first, then destroys the facade once.
	 */
	public void release() {
		detach();
		if (nativeHandle != 0) {
			destroyCPPFacade(nativeHandle);
			nativeHandle = 0;
		}
	}

	public long getNativeHandle() {
		return nativeHandle;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			movieReady = false;
		}
		if (videoSurface != null) {
			videoSurface.release();
		}
		Surface surfaceToHandSpade = new Surface(surface);
		videoSurface = surfaceToHandSpade;

		try {
			mediaPlayer = MediaPlayer.create(context, R.raw.spade);
			mediaPlayer.setSurface(surfaceToHandSpade);
			mediaPlayer.setLooping(true);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					movieReady = true;
					if (videoView.getVisibility() == View.VISIBLE)
						mediaPlayer.start();
				}
			});
			// The factory returns an already prepared player, so it is marked ready here as well.
			movieReady = true;
			if (videoView.getVisibility() == View.VISIBLE)
				mediaPlayer.start();
		} catch (Exception ex) {
			// Failures are only logged.
			ElmeDorApp.getInstance().logMessage(Log.DEBUG, WebFragment.class.getSimpleName() + ": Loading Movie Error: " + ex.getMessage());
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	public interface CloseListener {
		void onClose();
	}

	/**
	 * Asks the page's app object to pause through injected script.
	 */
	public void pause() {
		if (webView != null) {
			webView.loadJavaScript("ps.adapt.getAppRef().pause()");
		}
	}

	public void sendCloseRequest() {
		postMessage(nativeHandle, "closeRequest");
	}

	/**
	 * The resume script is sent on every call, while the page is reloaded only when the splash has
	 * not been revealed yet or the model needs a server state sync.
	 */
	public void load() {

		if (webView != null) {
			webView.loadJavaScript("ps.adapt.getAppRef().resume()");
		}

		if (!interactionReady || model.needSyncServerState()) {
			interactionReady = false;
			String url = model.getUrl();
			showLoadingState();

			if (cache == null) {
				webView.loadUrl(url);
			} else {
				// Only a chest parameter preceded by '&' is found: for "...?a=1&chest=abc&b=2",
				// splitting on '&' yields "chest=abc", and substring(6) stores "abc" in the cache.
				if (url.contains("&chest=")) {
					String[] parameters = url.split("&");
					for (String param : parameters) {
						if (param.startsWith("chest=")) {
							cache.chestArgs = param.substring(6);
							break;
						}
					}
				}
				cache.runGame();
			}
			ElmeDorApp.getInstance().ptrace(Log.DEBUG, "Web Application starts load URL: " + url);
		}
	}

	public void attachTo(ViewGroup parent) {
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		parent.addView(rootView);
		// Loading starts right after the view is added to the parent.
		load();
	}

	/**
	 * The listener is removed in both paths; a non-cached view is cleared and dropped, so later
	 * script calls skip it, while a cached view is kept and its game paused.
	 */
	public void detach() {
		if (webView != null) {
			CVLCache cache = this.cache;
			webView.setListener(null);
			if (cache == null) {
				webView.setWebViewClient(null);
				webView.clear();
				webView = null;
			} else {
				cache.pauseGame();
			}
		}

		loadingView.clearAnimation();
		videoView.clearAnimation();

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Reset so showLoadingState() does not start the released player.
		movieReady = false;
	}

}
