/*
 * Bridges a native casino engine to Android WebViews, keeping one lobby view per CasinoType and
 * one game view per game id. initialize builds the single instance: it extracts bundled config
 * files once, creates the native facade, starts the engine and schedules a lobby ping. openLobby
 * creates or re-parents a lobby view and asks the native side for its URL, which
 * _onWebLobbyURLReady loads; lobbyClient then reads custom-scheme URLs from the page, marks the
 * lobby loaded and flushes any queued message. Most lobby-facing methods inject javascript: URLs
 * only into holders marked loaded, so calls made earlier are skipped or queued. Games follow a
 * similar path: showGame obtains or creates the view and requests its container URL,
 * _onGameContainerURLReady loads it with an orientation hint, and _onGameClosed drops the view and
 * notifies the registered CasinoAdapter listeners.
 */
package com.evtavio.casino;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton engine state; the constructor is private, so instances come only through initialize,
 * which refuses to build a second one while the static instance is set.
 */
class CasinoEngine {

    /**
     * Set by initialize and read by getInstance and isReady; the web clients check isReady so
     * native calls are skipped while it is unset.
     */
    private static CasinoEngine instance;

    /**
     * Guards the archive extraction so it runs at most once per process, even though the result is
     * kept in a separate flag.
     */
    private static boolean assetsChecked = false;
    /**
     * False only when the config archive exists but extracting it threw; isReady then stays false
     * although the instance exists.
     */
    private static boolean assetsReady = false;

    /**
     * Ties a lobby WebView to its CasinoType, filter flags and tab; openLobby adds a holder only
     * when findLobbyByBrand finds none, so each brand has at most one.
     */
    static class LobbyHolder {

        /**
         * Stays false until onPageFinished or the ui/initialized message; script-sending methods
         * skip holders that are not loaded, and flushPendingMessage relies on it being set first.
         */
        private boolean loaded;
        private PYRWebView webView;
        private CasinoType brand;
        private GameListFilter clientFlags;
        /**
         * Null until the page reports ui/config or setConfiguration supplies a tab; openLobby
         * passes it back into setConfiguration when a lobby is reused.
         */
        private GameTab gameTabConfig;

        public LobbyHolder(CasinoType brand, PYRWebView webView, GameListFilter flags) {
            this.brand = brand;
            this.webView = webView;
            this.clientFlags = flags;
            this.loaded = false;
        }
    }

    /**
     * private Constructor
     */
    private CasinoEngine(LobbyBrand brand, CasinoRegion region, CasinoEnvironment env, CasinoListener listener, Context context) {
        final Context engineContext = context;
        // Stored before extractAssets runs, because that method reads this.context for the files
        // directory and the asset manager.
        this.context = engineContext;
        host = listener;

        // Only the first construction extracts; later processes start with both flags false again
        // because they are static.
        if (!assetsChecked) {
            assetsReady = extractAssets();
            assetsChecked = true;
        }

        // Paths are built by string concatenation, so the locales path ends up as the external
        // files directory followed by "locales/", and the user profile is empty when never stored.
        String locale = Locale.getDefault().getLanguage();
        String dir_files = context.getExternalFilesDir(null) + File.separator;
        String log_file = context.getExternalFilesDir(null) + File.separator + "log.txt";
        String locale_dir= context.getExternalFilesDir(null) + File.separator + "locales/";
        String cache_dir = context.getExternalCacheDir() + File.separator;
        String user_profile = context.getSharedPreferences("preferences", 0).getString( "user_profile", "");

        // The facade is created with these locations before startEngine receives the numeric
        // values of brand, region and environment.
        createCPPFacade(context, locale, dir_files, log_file, locale_dir, user_profile, cache_dir);
        startEngine(brand.getValue(), region.getValue(), env.getValue());

        // Schedule ping every 3 minutes
        pingTimer = new Timer();
        // Runs on the Timer's own thread, so the ping is posted to the first lobby's WebView to
        // run on that view's thread.
        TimerTask pingTimerTask = new TimerTask() {
            @Override
            public void run() {
                // With no lobby opened yet there is no view to post to, so the tick is skipped.
                if (lobbies.size() > 0) {
                    LobbyHolder lobby = lobbies.get(0);
                    lobby.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Pings only while the native side reports at least one game; an empty
                            // array from getGames skips the ping.
                            if (getGames().length > 0)
                                _pingWebLobby();
                        }
                    });
                }
            }
        };
        // The first run waits 180000 ms as well, so no ping is sent in the first three minutes
        // after start.
        pingTimer.schedule(pingTimerTask, 180000, (180 * 1000));

        // Game pages: when the engine is ready, the native processGameURL result decides whether
        // the WebView loads the URL; returning false otherwise lets the WebView navigate itself.
        gameClient = new LoadingWebViewClient("Casino Web Game") {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logDebug("CasinoWeb: From Web Game Client <= " + url);
                /*
                 * Block calls on Casino game web view after engine shutdown
                 * protecting java -> cpp calls
                 */
                return CasinoEngine.isReady() ? processGameURL(url) : false;
            }
        };

        // Lobby pages: marks a lobby loaded when its page finishes and turns custom-scheme URLs
        // from the page into engine actions.
        lobbyClient = new LoadingWebViewClient("Casino Lobby") {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Pages finishing in views that are not lobbies, or in lobbies already dropped
                // from the list, are ignored.
                LobbyHolder holder = findLobbyByView(view);
                if (holder == null)
                    return;

                // The injected script does nothing unless the page defines the object it checks.
                view.loadUrl("javascript:if(window.starsweb)window.starsweb.$resume(true);");

                // Set before the flush, because sendMessageToLobby skips holders that are not
                // loaded and the queued message would be lost.
                holder.loaded = true;
                for (CasinoAdapter adapter : listeners) {
                    adapter.onTypeChanged(holder.brand);
                }

                flushPendingMessage(holder.brand);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The base client gets the first chance; if it handles the URL, the lobby routing
                // below is skipped.
                if (super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }

                LobbyHolder holder = findLobbyByView(view);
                if (holder == null) {
                    return false;
                }

                logDebug("CasinoWeb: From Web Client Lobby <= " + url);
                // Example: "<scheme>://aux/launchgame?gt=100" gives host "aux" and path
                // "/launchgame", which becomes "launchgame" and passes "gt=100" to _launchGame.
                Uri uri = Uri.parse(url);

                /*
                 * Block calls on Casino lobby after engine shutdown
                 * protecting java -> cpp calls
                 */
                if (!CasinoEngine.isReady()) {
                    return false;
                }

                String scheme = getScheme();
                // The scheme comes from native code and is matched as a prefix of the lowercased
                // URL scheme; URLs with other schemes return false and load normally.
                if (uri.getScheme().toLowerCase().startsWith(scheme)) {
                    String host = uri.getHost().toLowerCase();
                    String path = uri.getPath().toLowerCase();

                    // Strip the leading slash
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }

                    if (host.equals("aux")) {
                        if (path.equals("launchgame")) {
                            _launchGame(uri.getQuery());
                        }
                        else if (path.equals("token")) {
                            updateAuxToken(url);
                        }
                    }
                    else if (host.equals(holder.brand == CasinoType.VEGAS ? "aux-client-vegas" : "aux-client")) {
                        if (path.equals("login")) {
                            listener.onReload();
                        }
                        else if (path.equals("ui/initialized")) {
                            // Same steps as onPageFinished, plus pushing the stored balance
                            // string, since the page reports it is ready to receive calls.
                            holder.loaded = true;
                            for (CasinoAdapter adapter : listeners) {
                                adapter.onTypeChanged(holder.brand);
                            }

                            updateLobbiesBalance();

                            flushPendingMessage(holder.brand);
                        }
                        else if (path.startsWith("alert")) {
                            // Reopens this lobby in its current parent with reload set, so the URL
                            // is requested again; the messages "vegas" and "casino" contain no
                            // "/", so they are neither queued nor sent.
                            openLobby((ViewGroup) holder.webView.getParent(), true, holder.clientFlags, holder.brand, (holder.brand == CasinoType.VEGAS ? "vegas" : "casino"));
                        }
                        else if (path.startsWith("ui/config")) {

                            try {
                                // Drops the 10 characters of "ui/config/", leaving the JSON; the
                                // path was lowercased, which is why the keys are read as "moneyo"
                                // and "gametab". Example: ".../ui/config/{"moneyo":1,"gametab":2}"
                                // sets play money on and tab id 2.
                                JSONObject options = new JSONObject(path.substring(10));
                                playMoney = options.getInt("moneyo") == 1;
                                listener.setPlayMoney(playMoney);

                                holder.gameTabConfig = GameTab.fromId(options.getInt("gametab"));
                            }
                            catch (JSONException e) {
                                logDebug("CasinoWeb: Web Lobby JSON exception " + e.getMessage());
                            }
                        }
                    }
                    else {
                        // Any other host under the scheme goes to the native game handler; its
                        // result is ignored and the URL is still consumed.
                        processGameURL(url);
                    }
                    // Returning true stops the WebView from navigating to the custom-scheme URL.
                    return true;
                }
                return false;
            }
        };

        // this object is needed for alert and window.open to work
        chromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the console message as handled after it goes to the debug
                // log.
                logDebug("CasinoWeb: Web Client console: " + consoleMessage.message());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                logDebug("CasinoWeb: Web Client allert " + message);
                // The JsResult is confirmed at once so the page script continues; no native alert
                // is shown.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Runs on every progress update above zero, so each newly loading page gets
                // window.open replaced by same-window navigation again.
                if (progress > 0) {
                    String script = "javascript:window.open = function (url, name, features) { location.href = url; };";
                    logDebug("CasinoWeb: Call Web Client from onProgressChanged <= " + script);
                    view.loadUrl(script);
                }
            }
        };
    }

    /*
     * Quotes a value as a JavaScript string literal for use in a javascript: URL,
     * keeping the decoding that the URL applies to it
     */
    private static String toJSStringLiteral(String value) {
        // Example: "50%25" decodes to "50%", is quoted as "\"50%\"" and becomes "\"50%25\"", which
        // the javascript: URL decodes back to "50%" inside the script; quote also escapes quotes
        // and backslashes.
        return JSONObject.quote(Uri.decode(value)).replace("%", "%25");
    }

    /**
     * Writes to the app trace only when the native side reports extra logging, so the many script
     * logs cost nothing otherwise.
     */
    private void logDebug(String message) {
        if (isExtraLogging()) {
            ElmeDorApp.getInstance().ptrace(Log.DEBUG, message);
        }
    }

    /**
     * Holds at most one message per type because pendingMessages is a map; it is removed after
     * sending whether or not a loaded holder received it.
     */
    private void flushPendingMessage(CasinoType type) {
        if (pendingMessages.get(type) == null)
            return;

        sendMessageToLobby(pendingMessages.get(type), type);
        pendingMessages.remove(type);
    }

    /**
     * Sends a configure call whose moneyo value comes from the playMoney field: '1' when true, '0'
     * otherwise.
     */
    private void applyPlayMoneyToLobby(LobbyHolder lobbyHolder, boolean enablePlayMoney) {
        String script = "javascript:" + getJSPrefix() + ".clb.getAppRef().configure({moneyo:'" + (playMoney ? 1 : 0) + "'});";
        logDebug("CasinoWeb: Call Web Lobby from setPlayMoney() " + script);
        lobbyHolder.webView.loadUrl(script);
    }

    /**
     * Returns false with an error log on a second call; otherwise the instance is kept and the
     * result is isReady, which is false when asset extraction failed.
     */
    public static boolean initialize(LobbyBrand brand, CasinoRegion region, CasinoEnvironment env, CasinoListener listener, Context engineContext) {
        if (instance != null) {
            Log.e("CasinoEngine", "Casino Engine has started already");
            return false;
        }

        instance = new CasinoEngine(brand, region, env, listener, engineContext);
        return isReady();
    }

    /**
     * Unpacks the bundled config archive into the external files directory, overwriting files of
     * the same name; a missing archive counts as success, and any IOException while unpacking
     * returns false.
     */
    private boolean extractAssets()
    {
        String engineFilesPath = context.getExternalFilesDir(null).getAbsolutePath();

        // Check asset available
        InputStream fin;
        try {
            fin = context.getAssets().open("casinolib_config.zip");
        }
        catch (IOException e) {
            return true;
        }

        try {
            BufferedInputStream bis = new BufferedInputStream(fin);
            ZipInputStream zin = new ZipInputStream(bis);
            ZipEntry ze = null;
            byte[] buffer = new byte[8192];
            // Entries are handled in archive order: directory entries are created, file entries
            // are copied in 8192-byte chunks.
            while ((ze = zin.getNextEntry()) != null) {
                String filepath = ze.getName();
                if (ze.isDirectory()) {
                    File f = new File(engineFilesPath + File.separator + filepath);
                    f.mkdirs();
                }
                else {
                    FileOutputStream fos = new FileOutputStream(engineFilesPath + File.separator + filepath);
                    int len;
                    while ((len = zin.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    zin.closeEntry();
                }
            }
            zin.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Duplicates, as judged by equals, are ignored, so an adapter receives each callback once.
     */
    public void addListener(CasinoAdapter listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Only asks the native side to close the game; the view cleanup happens in _onGameClosed.
     */
    private void closeGameInternal(int gameId, boolean clean) {
        requestCloseGame(gameId);
    }

    /**
     * Copies only the clip rectangle into a packed ARGB array with a row stride equal to the clip
     * width. Example: a 10x5 clip at (2,3) yields 50 ints covering x 2..11 and y 3..7.
     */
    public void deliverRawImage(int gameId, long requestId, Bitmap image, Rect clip) {
        int[] pixels = new int[clip.width() * clip.height()];
        image.getPixels(pixels, 0, clip.width(), clip.left, clip.top, clip.width(), clip.height());
        onRawImageReady(gameId, requestId, pixels, clip.width(), clip.height());
    }

    /**
     * Returns the WebView for a game, creating it once per game id and moving it into the given
     * parent when needed.
     */
    private View obtainGameView(final ViewGroup parent, final Activity activityContext, int gameId) {
        WebView gameView = (WebView)gameViews.get(gameId);
        if (gameView == null) {

            // Create a new WebView for the new game
            gameView = createWebView(activityContext, gameClient);
            // Fixes text zoom at 100% so the system font scale does not resize game text.
            gameView.getSettings().setTextZoom(100);

            // Third-party cookies are enabled for game views only in debug mode and only on API 21
            // and later, where this call exists.
            if (isDebugMode() && Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(gameView, true);
            }

            gameView.getSettings().setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= 21) {
                // Allow http content inside https pages
                gameView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            // force hardware rendering for games that require it
            if (forceHardwareAcceleration(gameId)) {
                // The native side decides per game whether a hardware layer is used; otherwise the
                // default layer type stays.
                gameView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            // Stored before the URL request because _onGameContainerURLReady finds the view
            // through gameViews and ignores unknown ids.
            gameViews.put(gameId, gameView);
            requestGameContainerURL(gameId);
        }
        else {
            // update context of existing webview
            MutableContextWrapper wrapper = (MutableContextWrapper)gameView.getContext();
            wrapper.setBaseContext(activityContext);
        }

        ViewGroup actualParent = (ViewGroup) gameView.getParent();
        // A null parent leaves the view where it is; otherwise it is moved from its old parent and
        // fills the new one.
        if (parent != null && actualParent != parent) {
            if (actualParent != null) {
                actualParent.removeView(gameView);
            }
            parent.addView(gameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return gameView;
    }

    /**
     * Lobby and game views share the one chromeClient, so console, alert and window.open handling
     * is the same for both.
     */
    private PYRWebView createWebView(Context context, WebViewClient webViewClient) {
        PYRWebView webView = new PYRWebView(context);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        return webView;
    }

    /*
     * Creates the native facade with the locale, the files, log, locales and cache
     * locations and the stored user profile
     */
    private native void createCPPFacade(Context context, String locale,
                                        String dirFiles, String LogFile, String lang, String userProfile, String cacheDir);

    /*
     * Releases the native facade
     */
    private native void destroyCPPFacade();

    /**
     * Only lobby views inside the given parent are removed; a null parent does nothing.
     */
    public void detachLobbies(ViewGroup parent) {
        for (LobbyHolder holder : lobbies) {
            if (parent != null && holder.webView.getParent() == parent) {
                parent.removeView(holder.webView);

                MutableContextWrapper wrapper = (MutableContextWrapper) holder.webView.getContext();
                // Rebasing on the application context keeps the detached view from holding the
                // activity.
                wrapper.setBaseContext(context.getApplicationContext() /* avoid ref leak */);
            }
        }
    }

    private native String getCasinoHost();

    /*
     * Gets site to use for game connections
     */
    private native String getGameSite();

    private native String getJSPrefix();

    /*
     * Gets site to use for lobby connections
     */
    private native String getLobbySite();

    /*
     * Gets scheme to use for messages
     */
    private native String getScheme();

    /*
     * Gets country
     */
    private native String getUserCountry();

    /*
     * Verifies if debug mode is on
     */
    private native boolean isDebugMode();

    /*
     * Verifies if extra logging is activated
     */
    private native boolean isExtraLogging();

    private native boolean isStarsWebEnabled();

    private native String convertUserName(String userName);

    /*
     * Logs out of the loaded lobbies and closes all games
     */
    public void logout() {
        // Only loaded lobbies get the logout script; games are closed in any case, with the
        // dropped-connection flag off.
        for (LobbyHolder holder : lobbies) {
            if (holder.loaded) {
                String script = "javascript:" + instance.getJSPrefix() + ".clb.getAppRef().logout()";
                logDebug("CasinoWeb: Call Web Lobby from logout() " + script);
                holder.webView.loadUrl(script);
            }
        }
        requestCloseAllGames(false);
    }

    public void closeGame(int gameId) {
        closeGameInternal(gameId, false);
    }

    /*
     * Requests a handhistory
     */
    public void requestHandHistory(String tableIdStr) {
        // Only the first loaded lobby receives the call; tableIdStr is placed into the script
        // unquoted, so it must be valid JavaScript, such as a numeric id.
        for (LobbyHolder holder : lobbies) {
            if (holder.loaded) {
                String script = "javascript:" + getJSPrefix() + ".clb.getAppRef().getHandHistory("+ tableIdStr+");";
                logDebug("CasinoWeb: Call Web Lobby from requestHandHistory() " + script);
                holder.webView.loadUrl(script);
                break;
            }
        }
    }

    /*
     * Requests the web lobby URL for the given type
     */
    public void requestLobbyUrl(CasinoType type) {
        requestWebLobbyURL(type.getValue());
    }

    /*
     * Send message to the loaded lobby of the given type
     */
    public void sendMessageToLobby(String message, CasinoType type) {

        // Delivered to the first loaded lobby of the type only; with none loaded the message is
        // dropped here, as queueing happens only in openLobby for new lobbies.
        for (LobbyHolder holder : lobbies) {
            if (!holder.loaded || holder.brand != type)
                continue;

            String script = "javascript:" + getJSPrefix() + ".clb.getAppRef().receiveMessage(" + toJSStringLiteral(message) + ");";
            logDebug("CasinoWeb: Call Web Lobby from sendMessageToLobby() " + script);
            holder.webView.loadUrl(script);
            break;
        }
    }

    /*
     * Trigger a play money event
     */
    public void sendPlayMoneyEvent(boolean enable) {

        // Every loaded lobby receives the event, whatever its brand.
        for (LobbyHolder holder : lobbies) {
            if (!holder.loaded)
                continue;

            String script = "javascript:if(window.starsweb)window.starsweb.$playMoney("+ (enable ? "true" : "false") +");";
            logDebug("CasinoWeb: Call Web Lobby from sendPlayMoneyEvent() " + script);
            holder.webView.loadUrl(script);
        }
    }

    /**
     * The field is updated even when no lobby is loaded, so later configure calls use it. Example:
     * lobbyType CASINO with a tab and loaded CASINO and VEGAS lobbies sends moneyo plus gameTab to
     * CASINO and moneyo only to VEGAS; a null tab sends moneyo only to all.
     */
    public void setConfiguration(boolean enablePlayMoney, GameTab gameTab, CasinoType lobbyType) {
        String script;
        playMoney = enablePlayMoney;

        for (LobbyHolder holder : lobbies) {
            if (!holder.loaded)
                continue;

            if (holder.brand == lobbyType && gameTab != null) {
                holder.gameTabConfig = gameTab;

                script = "javascript:" + getJSPrefix() + ".clb.getAppRef().configure({" +
                         "moneyo:'" + (playMoney ? 1 : 0) + "'" +
                         (gameTab != null ? ",gameTab:'" + gameTab.getValue() + "'" : "") +
                         "});";
                logDebug("CasinoWeb: Call Web Lobby from setConfiguartion =>" + script);
                holder.webView.loadUrl(script);
            }
            else {
                applyPlayMoneyToLobby(holder, enablePlayMoney);
            }
        }
    }

    /*
     * Logs the loaded lobbies in with the user's name, token and signature.
     */
    protected void setCredentials(String nickName, String nickNameHash, String encryptedHash) {
        // Each value is placed between single quotes without escaping, so callers must pass values
        // without quotes; lobbies loaded later do not get these credentials from this call.
        for (LobbyHolder holder : lobbies) {
            if (!holder.loaded)
                continue;

            String script = "javascript:" + getJSPrefix() + ".clb.getAppRef().login({" +
                            "h:'"+ getCasinoHost() + "'" +
                            ",site:'"+ getLobbySite() + "'" +
                            ",platform:'4'" +
                            ",u:'"+ convertUserName(nickName) + "'" +
                            ",country:'"+ getUserCountry() + "'" +
                            ",token:'" + nickNameHash + "'" +
                            ",signature:'"+ encryptedHash + "'" +
                            "})";
            logDebug("CasinoWeb: Call Web Lobby from setCredentials() " + script);
            holder.webView.loadUrl(script);
        }
    }

    /*
     * Use this method to change the PlayMoney mode
     */
    public void setPlayMoney(boolean playMoney) {
        // Stored first so applyPlayMoneyToLobby, which reads the field, sends the new value.
        this.playMoney = playMoney;

        for (LobbyHolder holder : lobbies) {
            if (holder.loaded) {
                applyPlayMoneyToLobby(holder, playMoney);
            }
        }
    }

    /**
     * The view is obtained first, creating it and requesting its URL if new, before the native
     * side is told to run and focus the game; activeGameId is what hideGame and _onGameClosed
     * check.
     */
    public void showGame(final Activity activityContext, final ViewGroup parent, int gameId) {
        gameView = obtainGameView(parent, activityContext, gameId);
        gameView.requestFocus();
        activeGameId = gameId;
        runGame(activeGameId);
        setFocus(true, activeGameId);
    }


    /**
     * Returns true only for the debug shortcuts that start a game directly; every other path
     * returns false after showing the lobby.
     */
    public boolean openLobby(ViewGroup parent, boolean reload, GameListFilter clientFlags, CasinoType type, String message) {

        if (isDebugMode()) {
            // In debug mode these player ids bypass the lobby and start a game with fixed
            // parameters.
            if (host.getPlayerId().equals("BJ_SP") || host.getPlayerId().equals("BJ_MP")) {
                startGame(
                        new String[]  { "_internal_user_id",   "v",     "gt"},
                        new String[] { host.getPlayerId(), "Test",  "100"});
                return true;
            }
            else if (host.getPlayerId().equals("RT") || host.getPlayerId().equals("RTY")) {
                startGame(
                        new String[]  { "_internal_user_id",   "v",     "gt"},
                        new String[] { host.getPlayerId(),  "Test",  "101"});
                return true;
            }
        }

        // A new lobby needs a non-null parent, since its WebView is created with the parent's
        // context.
        LobbyHolder lobbyHolder = findLobbyByBrand(type);

        if (lobbyHolder == null) {
            lobbyHolder = new LobbyHolder(type, createWebView(parent.getContext(), lobbyClient), clientFlags);

            // Hardware layers only for the CASINO type when the native flag allows it; other
            // lobbies use software layers.
            int layerType = (CasinoType.CASINO == type && isStarsWebEnabled()) ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE;
            lobbyHolder.webView.setLayerType(layerType, null);

            // Alpha 1 of 255 makes the view background almost fully transparent black.
            lobbyHolder.webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

            if (message != null && message.contains("/")) {
                // Only messages containing "/" are queued; they are sent by flushPendingMessage
                // once this lobby reports loaded.
                pendingMessages.put(lobbyHolder.brand, message);
            }

            lobbies.add(lobbyHolder);
            // a new lobby always loads its URL
            reload = true;
        }
        else {
            // A reused lobby gets the new flags, is removed from any current parent and, with a
            // parent given, is rebased onto its context.
            lobbyHolder.clientFlags = clientFlags;

            if (lobbyHolder.webView.getParent() != null) {
                ((ViewGroup) lobbyHolder.webView.getParent()).removeView(lobbyHolder.webView);
            }
            if (parent != null) {
                MutableContextWrapper wrapper = (MutableContextWrapper)lobbyHolder.webView.getContext();
                wrapper.setBaseContext(parent.getContext());
            }
        }

        // Reload requests a fresh URL and skips the message, so an existing lobby reopened with
        // reload and a "/" message neither sends nor queues it; without reload a "/" message is
        // sent, otherwise the stored configuration is reapplied.
        if (reload) {
            requestWebLobbyURL(type.getValue());
        }
        else if (message != null && message.contains("/")) {
            sendMessageToLobby(message, lobbyHolder.brand);
        }
        else {
            setConfiguration(playMoney, lobbyHolder.gameTabConfig, type);
        }

        // Attached last, after the old parent was cleared, so the view is in at most one parent.
        if (parent != null) {
            parent.addView(lobbyHolder.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lobbyHolder.webView.requestFocus();
        }
        return false;
    }

    /**
     * Native URL and locale state are refreshed first, then every lobby, loaded or not, requests a
     * new URL.
     */
    public void refreshLobbies() {
        resolveWebUrl();
        updateGamesLocale();
        for (LobbyHolder holder : lobbies) {
            requestWebLobbyURL(holder.brand.getValue());
        }
    }

    /**
     * Removal uses equals; an adapter not registered is ignored.
     */
    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Example: "GT=100&v=Test%20A&x" gives gt="100" and v="Test A", drops "x" for lacking "=", and
     * stores _urlQuery="GT=100&v=Test A&x"; keys are lowercased and a repeated key keeps its last
     * value.
     */
    public void _launchGame(String setup) {

        final Map<String, String> paramMap = new HashMap<String, String>();

        if (setup == null)
            return;

        String[] params = setup.split("&");

        for (String param : params) {
            String[] pair = param.split("=", 2);
            if (pair.length == 2)
                paramMap.put(pair[0].toLowerCase(), Uri.decode(pair[1]));
        }

        // store the full query string as well
        paramMap.put("_urlQuery", Uri.decode(setup));

        if (host.canStartGame()) {
            // forward all parameters to startGame()
            String[] keys = paramMap.keySet().toArray(new String[]{});
            String[] values = paramMap.values().toArray(new String[]{});
            // When startGame returns false, the same parameters go to processOpenNewGameRequest.
            boolean relocation = startGame(keys, values);
            if (!relocation) {
                processOpenNewGameRequest(keys, values);
            }
        }
    }

    /**
     * Forwards the error to every adapter's onGameStateChanged.
     */
    public void _onError(int gameId, boolean showReloadButton, int errorCode) {
        for (CasinoAdapter adapter : listeners) {
            adapter.onGameStateChanged(gameId, showReloadButton, errorCode);
        }
    }

    public void _onGameClosed(int gameId) {
        // Clears the active id so hasNoActiveGame reports true and hideGame stops sending focus
        // changes.
        if (gameId == activeGameId)
            activeGameId = 0;

        View gameView = gameViews.get(gameId);
        if (gameView != null) {
            // The view is dropped from the map and blanked; it is not removed from its parent
            // here.
            gameViews.remove(gameId);
            ((WebView) gameView).loadUrl("about:blank");
        }

        // Iterates over a copy so adapters may add or remove listeners inside onTableChanged
        // without breaking the loop.
        ArrayList<CasinoAdapter> activeListeners = new ArrayList<CasinoAdapter>(listeners);
        for (CasinoAdapter adapter : activeListeners) {
            adapter.onTableChanged(gameId);
        }
        activeListeners.clear();
    }

    /**
     * Forwards to each adapter's onRequestClose with the game id.
     */
    public void _onGameCreated(int gameId) {
        for (CasinoAdapter adapter : listeners) {
            adapter.onRequestClose(gameId);
        }
    }

    public void _onGameLoaded(int gameId) {
        for (CasinoAdapter adapter : listeners) {
            // The play-money flag passed to adapters is queried from native code for this game.
            adapter.onOptionChanged(gameId, isPlayMoneyGame(gameId));
        }
    }

    public void _onOpenCashier(boolean openLobby) {
        // The flag is passed straight to the host's setLoadingVisible.
        host.setLoadingVisible(openLobby);
    }

    // Open the playing history audit from C++
    public void _onOpenPlayingHistoryAudit() {
        host.openPlayingHistoryAudit();
    }

    public void _onOpenUrl(String url) {
        host.onLaunchRequest(url, false);
    }

    public void _onOpenWebLink(int webTab) {
        // The tab id is mapped through GameRules.fromId before reaching the host.
        host.setRules(GameRules.fromId(webTab));
    }

    public void _onUserAction(String action, int gameId) {
        for (CasinoAdapter adapter : listeners) {
            adapter.onMessage(action, gameId);
        }
    }

    public void _onUserAttentionRequired(boolean required, int gameId) {
        for (CasinoAdapter adapter : listeners) {
            adapter.onVisibilityChanged(required, gameId);
        }
    }

    /**
     * Ignored when no lobby of that brand exists. The received URL must already carry a query,
     * since parameters are appended with "&", giving "<url>&tablet=false&lgon=1" for a phone
     * without the live dealer filter.
     */
    private void _onWebLobbyURLReady(final int casino, final String url) {
        LobbyHolder lobbyHolder = findLobbyByBrand(CasinoType.fromId(casino));
        if (lobbyHolder == null)
            return;

        String finalUrl = url;
        finalUrl += "&tablet=";
        // screenLayout & 0xf is the screen size class; only XLARGE and above count as a tablet.
        finalUrl += ((context.getResources().getConfiguration().screenLayout & 0xf) >= Configuration.SCREENLAYOUT_SIZE_XLARGE ? "true" : "false");
        // lgon is 1 when the CLR_REMOVE_LIVE_DEALER_GAMES bit is clear in the lobby's flags, 0
        // when set.
        finalUrl += ("&lgon=" + ((lobbyHolder.clientFlags.getValue() & GameListFilter.CLR_REMOVE_LIVE_DEALER_GAMES.getValue()) == 0 ? "1" : "0"));

        logDebug("CasinoWeb: Web Lobby initial load " + finalUrl);
        lobbyHolder.webView.loadUrl(finalUrl);
    }

    /*
     * Runs a JavaScript statement in the web view of the given game
     */
    private void _callJSMethod(String statement, int gameId) {
        // Unknown game ids are ignored; the statement runs as a javascript: URL in the game's
        // view.
        View webView = gameViews.get(gameId);
        if (webView != null) {
            String jscallback = "javascript:"+ statement;
            logDebug("CasinoWeb: Call Web Game from  _callJSMethod =>  " + jscallback);
            ((WebView) webView).loadUrl(jscallback);
        }
    }

    /*
     * Runs a JavaScript statement in the lobby of the given brand
     */
    private void _javaOnCallWebLobby(String statement, int brand) {
        // The brand id is mapped through CasinoType.fromId; without a matching lobby nothing runs,
        // and the loaded flag is not checked.
        LobbyHolder lobbyHolder = findLobbyByBrand(CasinoType.fromId(brand));
        if (lobbyHolder == null)
            return;

        String jscallback = "javascript:"+ statement;
        logDebug("CasinoWeb: call Web Lobby from _javaOnCallWebLobby() " + jscallback);
        lobbyHolder.webView.loadUrl(jscallback);
    }

    private void _javaOnOpenBonusManager(int id, int type) {
        host.openBonusManager(id, type);
    }

    /**
     * The host may answer with a bitmap, routed through deliverRawImage, or encoded bytes, passed
     * to native onImageReady; both carry the requestId of this call, which the callbacks do not
     * receive.
     */
    public void _requestImage(final int gameId, final long requestId, final int width, final int height) {
        host.requestImage2(new CLImageRequestCallback() {
            @Override
            public void onImageReady(final int gameId, final Bitmap image, final Rect clip) {
                deliverRawImage(gameId, requestId, image, clip);
            }

            @Override
            public void onImageReady(final int gameId, final byte[] image) {
                CasinoEngine.this.onImageReady(gameId, requestId, image);
            }
        }, gameId, width, height);
    }

    private void _onGameContainerURLReady(int gameId, String url) {
        View webView = gameViews.get(gameId);
        if (webView != null) {

            // && binds tighter than ||, so landscape is chosen when orientation info is missing,
            // portrait is disabled, or landscape is allowed and the view is wider than tall.
            // Example: info present, both allowed, 1080x1920 gives portrait; an unlaid-out 0x0
            // view also gives portrait.
            if (!isOrientationInfoAvailable(gameId) || isPortraitDisabled(gameId) || !isLandscapeDisabled(gameId) && webView.getWidth() > webView.getHeight())
                url += "&im=landscape";
            else
                url += "&im=portrait";

            logDebug("CasinoWeb: Web Game initial load " + url);
            ((WebView) webView).loadUrl(url);
        }
    }

    private void _onReloadWebGame(int gameId) {
        // Reloading requests a fresh container URL for the existing view instead of reloading the
        // page.
        requestGameContainerURL(gameId);
    }

    /**
     * Sends ping to every loaded lobby; the timer task calls it on the first lobby's thread.
     */
    private void _pingWebLobby() {
        for (LobbyHolder holder : lobbies) {
            if (holder.loaded) {
                String script = "javascript:" + getJSPrefix() + ".clb.getAppRef().ping()";
                logDebug("CasinoWeb: Call Web Lobby from _pingWebLobby() " + script);
                holder.webView.loadUrl(script);
            }
        }
    }

    /**
     * Asks the brand's lobby to resume the table; the loaded flag is not checked.
     */
    public void _requestRelocation(long tableId, int brand) {
        LobbyHolder holder = findLobbyByBrand(CasinoType.fromId(brand));
        if (holder == null)
            return;

        String script = "javascript:" + getJSPrefix() + ".clb.getAppRef().resumeGameByTableID("+ tableId + ");";
        logDebug("CasinoWeb: Call Web Lobby from from _requestRelocation() " + script);
        holder.webView.loadUrl(script);
    }

    /**
     * The ping task treats an empty array as no running games.
     */
    public native int[] getGames();

    /*
     * Start game
     *
     * key-value pairs as additional parameters
     */
    public native boolean startGame(String[] keys, String[] values);

    public native int getCurrentGameTypeId(int gameId);
    public native int getGameType(int gameId);
    public native int getGameTableId(int gameId);

    public native void processOpenNewGameRequest(String[] keys, String[] values);

    /**
     * Focus is removed only while a game is active; with removeView the parent must be non-null,
     * and activeGameId is left as is.
     */
    public void hideGame(ViewGroup parent, boolean removeView) {
        if (gameView != null) {
            if (activeGameId != 0) {
                setFocus(false, activeGameId);
            }

            if (removeView) {
                parent.removeView(gameView);
                this.gameView = null;
            }
        }
    }

    public native void requestCloseGame(int gameId);

    public native void requestGameContainerURL(int gameId);

    public native void runGame(int gameId);

    public native boolean forceHardwareAcceleration(int gameId);

    public native void setSound(boolean enabled);

    public native int getCasinoBrand(int gameId);
    /**
     * Maps the native brand id for the game through CasinoType.fromId.
     */
    public CasinoType getBrand(int gameId) {
        return CasinoType.fromId(getCasinoBrand(gameId));
    }

    // Passes a new game view size to the engine
    public native void updateGameSize(int gameId, int width, int height);

    public native int getCurrentGameVariant(int gameId);
    public native int getCurrentGamePlayTypeId(int gameId);
    public native String getGameTitle(int gameId);
    public native boolean isPlayMoneyGame (int gameId);
    public native boolean isOrientationInfoAvailable(int gameId);
    public native boolean isPortraitDisabled(int gameId);
    public native boolean isLandscapeDisabled(int gameId);

    /**
     * Without a lobby of that type the flags are not stored; otherwise the URL is requested again
     * so _onWebLobbyURLReady recomputes lgon from the new flags.
     */
    public void setLobbyFlags(GameListFilter clientFlags, CasinoType type) {

        LobbyHolder lobbyHolder = findLobbyByBrand(type);
        if (lobbyHolder == null) {
            return;
        }
        lobbyHolder.clientFlags = clientFlags;

        requestWebLobbyURL(type.getValue());
    }

    private native void requestCloseAllGames(boolean droppedWS);

    private native void requestWebLobbyURL(int gameTitleId);
    private native void resolveWebUrl();

    private native void setFocus(boolean hasFocus, int gameId);

    private native void startEngine(int brand, int region, int environment);

    protected native boolean processGameURL(String url);

    public native void onImageReady(int gameId, long requestId, byte[] data);

    public native void onRawImageReady(int gameId, long requestId, int[] argbData, int width, int height);

    /**
     * Stored in the private "casino" preferences; commit writes synchronously before returning.
     */
    private void _setUserString(String key, String value) {

        SharedPreferences cacheStorage = context.getSharedPreferences("casino", 0);
        SharedPreferences.Editor editor = cacheStorage.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null for keys never stored.
     */
    private String _getUserString(String key) {
        SharedPreferences map = context.getSharedPreferences("casino", 0);
        String value = map.getString(key, null);
        return value;
    }

    /**
     * Matches by reference, so only the exact WebView instance held by a lobby is found.
     */
    private LobbyHolder findLobbyByView(WebView view) {
        for (LobbyHolder holder : lobbies) {
            if (holder.webView == view)
                return holder;
        }
        return null;
    }

    private native void updateGamesLocale();
    private native void updateAuxToken(String url);

    /**
     * Returns the first holder of the type, or null; openLobby and setLobbyFlags depend on the
     * null case.
     */
    private LobbyHolder findLobbyByBrand(CasinoType type) {
        for (LobbyHolder holder : lobbies) {
            if (holder.brand == type)
                return holder;
        }
        return null;
    }

    /*
     * Updates the balance string
     */
    private void _updateBalanceString(String balanceStr) {
        balanceInfo = balanceStr;
        updateLobbiesBalance();
    }

    public static CasinoEngine getInstance() {
        return instance;
    }

    /**
     * Requires both an instance and successful asset extraction.
     */
    public static boolean isReady() {
        return instance != null && assetsReady;
    }

    /**
     * Game id 0 stands for no active game here.
     */
    public boolean hasNoActiveGame() {
        return activeGameId == 0;
    }

    public boolean hasLobbies() {
        return lobbies.size() > 0;
    }

    private void updateLobbiesBalance() {
        for (LobbyHolder holder : lobbies) {
            if (holder.loaded) {
                // balanceInfo is placed inside braces as the body of an object literal, so it must
                // be a JavaScript property list.
                String script = "javascript:" + getJSPrefix() + ".clb.getAppRef().balanceInfo({" + balanceInfo + "})";
                logDebug("CasinoWeb: call Web Lobby from updateLobbiesWithBalanceChange() " + script);
                holder.webView.loadUrl(script);
            }
        }
    }

    private Timer pingTimer;

    private WebViewClient lobbyClient;
    private WebViewClient gameClient;
    private WebChromeClient chromeClient;

    private Context context;

    /**
     * Game views keyed by game id; filled in obtainGameView and emptied in _onGameClosed.
     */
    private final SparseArray<View> gameViews = new SparseArray<>();
    /**
     * Holds the view last shown by showGame; hideGame clears it only when it removes the view.
     */
    private View gameView;
    private int activeGameId;

    private boolean playMoney;

    /**
     * Lobby holders in creation order; the ping task uses the first one's view.
     */
    private List<LobbyHolder> lobbies = new ArrayList<>();;

    private CasinoListener host;

    private final List<CasinoAdapter> listeners = new ArrayList<>();;

    private String balanceInfo;

    /**
     * At most one queued message per lobby type, held until that lobby reports loaded.
     */
    private HashMap<CasinoType,String> pendingMessages = new HashMap<>();
}
