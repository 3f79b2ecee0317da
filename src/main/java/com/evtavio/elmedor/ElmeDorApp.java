/*
 * Acts as the process-wide Application that links a native engine, loaded from the elmedor
 * library, to the Android screens, the push and attribution libraries, and location services. Java
 * code reaches the engine through the many native methods, while the underscore-prefixed methods
 * perform UI and platform actions such as opening screens, showing dialogs and reporting device
 * data; few of those are called from within this file. The visible screen is tracked in
 * currentActivity through setActivityVisible, and most launch helpers start activities from it
 * when it is set, or from the application otherwise. Login state, table notification state,
 * pending camera, gallery and download paths, and location verification are all kept here and
 * shared by every activity. onCreate prepares helpers and libraries, initEngine starts the engine,
 * and startSessionTimers sets the nativeReady flag that the feature-availability checks require.
 */
package com.evtavio.elmedor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.SingleInstallBroadcastReceiver;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.elmedor.cocos.CocosEngine;
import com.elmedor.utils.SharedProfile;
import com.evtavio.casino.CasinoApi;
import com.evtavio.elmedor.appstore.AppStore;
import com.evtavio.elmedor.appstore.AppStoreFacade;
import com.evtavio.elmedor.browse.SearchActivity;
import com.evtavio.elmedor.casino.CasinoLibManager;
import com.evtavio.elmedor.cocos.GameActivity;
import com.evtavio.elmedor.cocos.StormGameActivity;
import com.evtavio.elmedor.cocos.TheDealGameActivity;
import com.evtavio.elmedor.dfs.DFSLobbyActivity;
import com.evtavio.elmedor.dialog.DialogFactory;
import com.evtavio.elmedor.dialog.advanced.RestartExitDialog;
import com.evtavio.elmedor.dialog.fragment.FastDepositDialog;
import com.evtavio.elmedor.dialog.fragment.LiveChatDialog;
import com.evtavio.elmedor.dialog.fragment.SimpleWebViewDialog;
import com.evtavio.elmedor.fonts.FontFamilyMatcher;
import com.evtavio.elmedor.home.AsiaGamingActivity;
import com.evtavio.elmedor.home.CashierActivity;
import com.evtavio.elmedor.home.ChatActivity;
import com.evtavio.elmedor.home.ConnectedAccountsActivity;
import com.evtavio.elmedor.home.ConnectedAccountsWebActivity;
import com.evtavio.elmedor.home.DialogWebActivity;
import com.evtavio.elmedor.home.FreemiumActivity;
import com.evtavio.elmedor.home.IceActivity;
import com.evtavio.elmedor.home.IceLeaderBoardsActivity;
import com.evtavio.elmedor.home.MiniGameWebActivity;
import com.evtavio.elmedor.home.MyStarsActivity;
import com.evtavio.elmedor.home.SettingsActivity;
import com.evtavio.elmedor.home.StarsRewardsBonusActivity;
import com.evtavio.elmedor.home.VideoActivity;
import com.evtavio.elmedor.home.VipStoreActivity;
import com.evtavio.elmedor.home.WebActivity;
import com.evtavio.elmedor.home.WebFragment;
import com.evtavio.elmedor.home.WebLoginActivity;
import com.evtavio.elmedor.home.WebSignupActivity;
import com.evtavio.elmedor.lobby.LobbyActivity;
import com.evtavio.elmedor.lobby.TournamentActivity;
import com.evtavio.elmedor.pwupavatarselection.PwupAvatarHelper;
import com.evtavio.elmedor.pwupavatarselection.PwupAvatarSelectionActivity;
import com.evtavio.elmedor.room.RoomActivity;
import com.evtavio.elmedor.room.RoomActivityCocos;
import com.evtavio.elmedor.socialcasino.SocialCasinoLobbyActivity;
import com.evtavio.elmedor.sports.SportsLobbyActivity;
import com.evtavio.elmedor.utils.ActivityQueue;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.utils.GrandTotalBalanceHelper;
import com.evtavio.elmedor.utils.TooltipManagerHelper;
import com.evtavio.elmedor.v2.EnableLocationActivity;
import com.evtavio.elmedor.v2.HomeActivityV2;
import com.evtavio.elmedor.v2.JoinActivity;
import com.evtavio.elmedor.v2.LoginFullscreenActivity;
import com.evtavio.elmedor.v2.SignupWizardActivity;
import com.evtavio.elmedor.v2.StartupFlowActivity;
import com.evtavio.elmedor.v2.TutorialActivity;
import com.evtavio.elmedor.widget.ComboEditField;
import com.evtavio.elmedor.widget.MinMaxDatePicker;
import com.evtavio.elmedor.widget.SectionTitle;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

public class ElmeDorApp extends Application {

    private static final String TAG = ElmeDorApp.class.getSimpleName();
    /**
     * Set in the constructor, so getInstance already works before onCreate runs.
     */
    static ElmeDorApp instance;
    /**
     * Maps each accented Greek capital to its plain form; filled in the static block and read by
     * toUpperNormalized.
     */
    static Map<Character, Character> greekAccentMap = new HashMap<>();
    /**
     * The patterns below are compiled once in the static block and shared by the static HTML
     * helpers escapeHtml, containsHtmlMarkup, normalizeForMatching and formatHtml.
     */
    static Pattern stripTagsPattern;
    static Pattern redParagraphPattern;
    static Pattern openTagPattern;
    static Pattern closeTagPattern;
    static Pattern allowedTagsPattern;
    static Pattern redClassPattern;
    static Pattern fontTagPattern;
    static Pattern accentedGreekPattern;
    /**
     * Vertical code from computeVerticalType: 0 for poker, 1 for sports, 3 for FULLTILT. It is
     * final and assigned in the static block after the native library is loaded, because
     * computeVerticalType calls a native method.
     */
    private static final int verticalType;

    /**
     * Becomes true once initUrbanAirship has called takeOff; every tag and channel helper checks
     * it, so no push-library call is made before then.
     */
    public static boolean urbanAirshipReady = false;

    /**
     * Maps a lower-case hint to the WebActivity subclass that openWebPage launches; hints not in
     * the map fall back to plain WebActivity.
     */
    static Map<String, Class<? extends WebActivity>> webActivityByHint;

    /**
     * Set by _setPowerLock; room activities are told to keep the screen on while it is true.
     */
    boolean powerLocked;
    int miniIndex;
    /**
     * Inactivity limit in milliseconds, set by _setTimeout from minutes; zero or less disables the
     * timeout check in startSessionTimers.
     */
    int timeoutMillis;
    /**
     * Wall-clock milliseconds of the last user activity, compared against timeoutMillis by the
     * timer in startSessionTimers.
     */
    long lastActivityTime;
    private boolean loginActionTriggered;
    /**
     * Becomes true in startSessionTimers; the availability checks return false until then, and
     * because of the && order they do not call the engine early.
     */
    boolean nativeReady;
    /**
     * Authentication as applied by _setAuthenticated; it decides notification actions and whether
     * the startup or the home screen is chosen.
     */
    boolean loggedIn;
    /**
     * 0 when no tables are open, 1 when tables are open, 2 when a table action is waiting; set by
     * clearTableNotifications and _notifyOnTableAction and passed to onStatusChanged.
     */
    int tableNotificationState = 0;
    /**
     * The activity last reported visible through setActivityVisible, or null while none is in
     * front.
     */
    ElmeDorActivity currentActivity;
    /**
     * Set when a CashierActivity stops being the visible activity; the next visible non-cashier
     * screen consumes it and may show the deposit-assist page.
     */
    boolean cashierRedirectPending;
    /**
     * Fonts loaded from assets in onCreate; translateViewTree applies the regular one to serif
     * text and the bold one to monospace text.
     */
    Typeface monospaceTypeface;
    Typeface monospaceBoldTypeface;
    Typeface quickRestTypeface;
    /**
     * Paths under the external files directory, built in initEngine; _createLogcatFile and
     * _createRegionIniFile write to them, so those return false before initEngine has run.
     */
    String logcatFilePath;
    String regionIniFilePath;
    /**
     * Filesystem path of the last image picked from the gallery (request 1), consumed and cleared
     * by _retrieveGalleryResult.
     */
    String pendingGalleryPath;
    /**
     * Camera output path and its type name, saved by launchCameraCapture and copied into
     * pendingImagePaths when the capture returns (request 2).
     */
    String pendingCameraPath;
    String pendingCameraName;
    /**
     * Last table action value; clearTableNotifications passes it along with status 0 or 1.
     */
    private int tableActionValue = 0;
    /**
     * News cache directory under external cache, created in onCreate and handed to the engine in
     * initEngine.
     */
    String newsDirPath;
    public boolean rateMeOverlayShown = false;
    private boolean engineStarted = false;
    private boolean appsFlyerStarted = false;
    /**
     * True when _checkForWebTargetedNews ran with no visible activity, so the news web view could
     * not be attached yet.
     */
    private boolean webNewsPending = false;
    /**
     * Result of _getClientDownloadSource; null means not read yet, and an empty string left by a
     * failed read stays cached.
     */
    String cachedClientSource;
    /**
     * Result of _getReferenceDomainName: the content-provider token when one is found, otherwise
     * the value stored in prefs.
     */
    String cachedReferenceDomain;
    /**
     * Created by startGeoLocationChecker or showLocationDialog; while it exists,
     * showLocationDialog returns early unless a recheck has been flagged.
     */
    GeoLocationChecker geoChecker;
    /**
     * Created on first use by getGeocoder with an English locale and reused by every country
     * lookup.
     */
    private Geocoder geocoder;

    /**
     * Decoded catalog images by catalog ID; an ID whose decode failed maps to null, and an ID's
     * presence as a key is what marks it as subscribed.
     */
    protected Map<String, Bitmap> catalogImages = new HashMap<>();

    // Last parameter passed to doOpenIce, reused when opened again without one
    private String lastIceParam;

    /**
     * Outcome of the country check for licenses that need it: UNKNOWN until a lookup completes,
     * PASSED or FAILED by country code, FAILED_TO_VERIFY when no address or no permission was
     * available.
     */
    private enum LocationVerification {
        UNKNOWN, PASSED, FAILED, FAILED_TO_VERIFY;
    }

    /**
     * Created in onCreate only when locationCheckRequired is true; requestLocationUpdates relies
     * on the same guard before using it.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest highAccuracyRequest;
    private LocationRequest balancedRequest;
    /**
     * Whichever of highAccuracyRequest or balancedRequest is currently registered with
     * locationCallback.
     */
    private LocationRequest activeLocationRequest;
    private LocationCallback locationCallback;

    /**
     * Table cap kept by setMaxTables: at most 3 in play money, otherwise at most 5 on tablets and
     * 4 on other devices.
     */
    private int maxTables;

    /**
     * Mini prefix and index stored by initEngine; _getHelperIniFile names the helper ini from
     * them.
     */
    String miniPrefix;
    /**
     * External cache directory path with a trailing separator, set in onCreate and passed to the
     * engine as its image directory.
     */
    String externalCachePath;

    /**
     * URL stored by _startUpdater; the next setActivityVisible(true) offers the update in a
     * dialog, and either button clears it.
     */
    private String pendingUpdaterUrl;

    private PwupAvatarHelper avatarSelectionState = new PwupAvatarHelper();

    /**
     * Hidden web view used by _checkForWebTargetedNews; set back to null once its listener
     * reports.
     */
    private PYRWebView webNewsView;
    /**
     * Returned unchanged by _getPortR and _getPortP.
     */
    public String serverPortR = "";
    public String serverPortP = "";
    /**
     * Counter behind nextId; the first ID handed out is 2.
     */
    int idCounter = 2;

    /**
     * Every ElmeDorActivity registered and not yet unregistered; used to finish, refresh or count
     * screens across the app.
     */
    List<ElmeDorActivity> activities = new ArrayList<>();
    /**
     * Camera type to captured file path, filled by handleActivityResult request 2 and read by
     * _retrieveCameraResult.
     */
    Map<String, String> pendingImagePaths = new HashMap<>();
    AppStoreFacade appStoreFacade;
    /**
     * Cleared at the start of handleUriInternal and otherwise only read and written through its
     * accessors.
     */
    Intent pendingLaunchIntent;
    int casinoQAConnection = 0;
    SessionState sessionState = new SessionState();

    /**
     * True until the deposit-assist page has been shown; reset to true on logout, so it shows at
     * most once per login.
     */
    public boolean depositAssistPending = true;
    /**
     * Forces showLocationDialog to run again even though geoChecker exists; set by
     * requestLocationRecheck or when the fused provider reports location unavailable.
     */
    private boolean locationRecheckNeeded = false;
    /**
     * True for UK, FR and EU licenses, decided in onCreate; it turns on the fused location checks
     * and makes refusing location settings exit the app.
     */
    private boolean locationCheckRequired = false;
    private LocationVerification locationVerification = LocationVerification.UNKNOWN;
    /**
     * While true, logout and _openLoggedOutHomeScreen do not open a logged-out start screen.
     */
    private boolean suppressLoggedOutHome = false;
    /**
     * Set by the session timer just before timeout() runs and reset by startSessionTimers.
     */
    private boolean timedOut = false;
    /**
     * Source file chosen in _moveFileToDownloadFolder and copied by exportFileToUri, which clears
     * it afterwards.
     */
    private String pendingDownloadPath = "";

    static {
        // The library must be loaded before computeVerticalType, at the end of this block, calls
        // the native getVerticalTypeString.
        System.loadLibrary("elmedor");
        // Matches any tag-like run with at least one character between the brackets, so 'a<b' does
        // not count as markup but 'a<b>' does.
        stripTagsPattern = Pattern.compile("<[^>]+>");
        // Opening p, span or div with class red in either quote style; escapeHtml follows such a
        // tag with a red font tag.
        redParagraphPattern = Pattern.compile("<(p|span|div)\\s+class\\s*=\\s*['\"]red['\"]\\s*>");
        // Bare opening and closing p, span and div tags; escapeHtml wraps their content in a font
        // element.
        openTagPattern = Pattern.compile("<(p|span|div)\\s*>");
        closeTagPattern = Pattern.compile("</(span|p|div)\\s*>");
        // Whitelisted formatting tags, removed by normalizeForMatching so that only other markup
        // is left for containsHtmlMarkup to find.
        allowedTagsPattern = Pattern.compile("" +
                "<h1\\s*>|</h1\\s*>|" +
                "<h2\\s*>|</h2\\s*>|" +
                "<h3\\s*>|</h3\\s*>|" +
                "<h4\\s*>|</h4\\s*>|" +
                "<h5\\s*>|</h5\\s*>|" +
                "<h6\\s*>|</h6\\s*>|" +
                "<b\\s*>|</b\\s*>|" +
                "<br\\s*>|" +
                "<strike\\s*>|</strike\\s*>|" +
                "<strong\\s*>|</strong\\s*>|" +
                "<em\\s*>|</em\\s*>|" +
                "<dfn\\s*>|</dfn\\s*>|" +
                "<i\\s*>|</i\\s*>|" +
                "<big\\s*>|</big\\s*>|" +
                "<small\\s*>|</small\\s*>|" +
                "<sub\\s*>|</sub\\s*>|" +
                "<sup\\s*>|</sup\\s*>|" +
                "<blockquote\\s*>|</blockquote\\s*>|" +
                "<cite\\s*>|</cite\\s*>|" +
                "<tt\\s*>|</tt\\s*>|" +
                "<u\\s*>|</u\\s*>|" +
                "<a\\s+href\\s*=\\s*['\"][^'\"]+['\"]\\s*>|<a\\s*>|</a\\s*>");
        // The class='red' attribute alone; it is stripped before fontTagPattern runs, so '<p
        // class='red'>' becomes '<p >' and then disappears.
        redClassPattern = Pattern.compile("class=\\s*['\"]red['\"]");
        // Layout and font tags: bare span and p, div with an optional align attribute, and font
        // with any mix of size, color and face attributes.
        fontTagPattern = Pattern.compile(
                "<span\\s*>|</span\\s*>|" +
                "<p\\s*>|</p\\s*>|" +
                "<div\\s*align\\s*=\\s*['\"][^'\"]+['\"]\\s*>|<div\\s*>|</div\\s*>|" +
                "<font\\s*(\\s*(size|color|face)\\s*=\\s*['\"][^'\"]+['\"]\\s*)*>|</font\\s*>");
        // The seven accented Greek capitals that greekAccentMap covers; used as a quick test
        // before any character is copied.
        accentedGreekPattern = Pattern.compile("[ΆΈΉΊΌΎΏ]");
        greekAccentMap.put('Ά', 'Α');
        greekAccentMap.put('Έ', 'Ε');
        greekAccentMap.put('Ή', 'Η');
        greekAccentMap.put('Ί', 'Ι');
        greekAccentMap.put('Ό', 'Ο');
        greekAccentMap.put('Ύ', 'Υ');
        greekAccentMap.put('Ώ', 'Ω');
        verticalType = computeVerticalType();
        urbanAirshipReady = false;
    }

    static {
        webActivityByHint = new HashMap<>();
        webActivityByHint.put("mc_responsible", DialogWebActivity.class);
        webActivityByHint.put("cashier", CashierActivity.class);
        webActivityByHint.put("freemium", FreemiumActivity.class);
        webActivityByHint.put("ice", IceActivity.class);
        webActivityByHint.put("chat", ChatActivity.class);
        webActivityByHint.put("iceleaderboards",IceLeaderBoardsActivity.class);
        webActivityByHint.put("vipstore", VipStoreActivity.class);
        webActivityByHint.put("stars_rewards_bonus", StarsRewardsBonusActivity.class);
        webActivityByHint.put("asia_gaming", AsiaGamingActivity.class);
        webActivityByHint.put("web_login",WebLoginActivity.class);
        webActivityByHint.put("web_signup",WebSignupActivity.class);
        webActivityByHint.put("connected_accounts",ConnectedAccountsWebActivity.class);
    }

    /**
     * Maps the native vertical string: 'SPORTS' gives 1, 'FULLTILT' gives 3, anything else 0.
     * compareTo returning 0 means the strings are equal, so the match is case-sensitive.
     */
    public static int computeVerticalType() {
        String verticalTypeString = getVerticalTypeString();

        if ("SPORTS".compareTo(verticalTypeString) == 0)
            return 1;
        else if ("FULLTILT".compareTo(verticalTypeString) == 0)
            return 3;
        else
            return 0;
    }

    /**
     * Divides by density relative to the 160 dpi baseline: on a 480 dpi screen the factor is 3, so
     * 90 px gives 30 dp.
     */
    public static float pxToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public native String getServiceKey();

    public native boolean targetedNewsAvailable();
    public native void showTargetedNews();

    public native void showWCXRedirectBelneTra();

    public native boolean useWordReward();

    public native boolean useWordRebate();

    public native boolean isInstantBonusEnabled();

    public native void showAccountInfoDialog();

    public native int getMyStarsCount();

    public native boolean isHomeGamesVisible();

    public native String getMyStarsCountLabel();
    public native boolean showMobilePokerLobby();

    public native void doOpenIce(String message);
    public native boolean isIceEnabled();
    public native boolean isFreemiumEnabled();
    public native boolean isFreePlayCTA();
    public native boolean isCashierEnabled();
    public native boolean isCasinoLiveGamesEnabled();
    public native String getIceTitle();
    public native boolean isPokerMaintenanceEnabled();

    public native boolean showIceLeaderBoardsFeature();
    public native boolean showIceFeature();
    private native void setLastSessionCrashed();

    public native void openResponsibleGaming();
    public native void resolveOpenURLExternal(String url);
    public native void resolveOpenURLInternal(String url);
    public native void refillPlayMoney();
    public native void getResolveURL(String url, String language);

    public native void openVegasLobby();

    public native boolean isSportsOptionEnabled();

    public native void openHomeGames();

    public native void openDeposit();

    public native void openCashout();

    public native void openVipStore();
    public native boolean V2SignupDisplayHearAboutUs();

    public native void startPredictorGame();
    public native boolean showPowerUpNewFlag();
    public native boolean showMorphNewFlag(int skinId);
    public native void openPowerUpsTutorial();
    static public native String getLocalNotificationTypeFreeChips();

    public native int getOpenedTablesCount();

    public native String getMaintenanceUrl();

    public native void openAsiaGamingTab();
    public native void openWebRealMoneyFormSignup();

    public native void newLoginSeen();
    public native void existingLoginSeen();
    public native boolean isGeoLocationEnabled();

    // UrbanAirship
    private native String getUrbanAirshipSDKDevelopmentAppKey();
    private native String getUrbanAirshipSDKDevelopmentAppSecret();
    private native String getUrbanAirshipSDKProductionAppKey();
    private native String getUrbanAirshipSDKProductionAppSecret();
    private native boolean isUrbanAirshipSDKInProductionMode();
    public native boolean isAlternativeAccountCreatedForUrbanAirship();
    public native boolean isAlternativeRegisterTerminology();

    private native String[] getEmailLocaleCodeArray();
    private native String getEmailLocaleCode(int index);

    private native String[] getCountryCodeArray();

    /**
     * Runs before onCreate, so instance and the crash handler are in place before any component is
     * created. CrashReporter reads the previous default handler while it is being constructed,
     * which happens before it replaces that handler.
     */
    public ElmeDorApp() {

        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
    }

    private static native String getVerticalTypeString();

    private void initUrbanAirship() {
        // Setup is skipped only when both the production key and the production secret are empty;
        // development credentials are not checked here.
        if (TextUtils.isEmpty(getUrbanAirshipSDKProductionAppKey()) && TextUtils.isEmpty(getUrbanAirshipSDKProductionAppSecret())) {
            Log.e(TAG, "initUrbanAirship() - UrbanAirship keys not set");
            return;
        }

        final boolean productionMode = isUrbanAirshipSDKInProductionMode();

        AirshipConfigOptions.Builder options = new AirshipConfigOptions.Builder();
        options.setDevelopmentAppKey(getUrbanAirshipSDKDevelopmentAppKey());
        options.setDevelopmentAppSecret(getUrbanAirshipSDKDevelopmentAppSecret());
        options.setProductionAppKey(getUrbanAirshipSDKProductionAppKey());
        options.setProductionAppSecret(getUrbanAirshipSDKProductionAppSecret());
        options.setInProduction(productionMode);
        options.setGcmSender("YOUR_GCM_SENDER_ID");
        options.setNotificationIcon(com.evtavio.elmedor.net.R.drawable.notification_icon);
        AirshipConfigOptions airshipConfigOptions = options.build();
        logMessage(Log.DEBUG, productionMode ? "UA prod key used" : "UA dev key used");

        // takeOff has to come before every UAirship.shared() call below; the flag is set right
        // after it so the other helpers know the library can be used.
        UAirship.takeOff(this, airshipConfigOptions);

        urbanAirshipReady = true;

        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        // Quiet time
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.US);

        try {

            Date startTime = sdf.parse("23:59");
            Date endTime = sdf.parse("08:00");
            UAirship.shared().getPushManager().setQuietTimeInterval(startTime, endTime);
            UAirship.shared().getPushManager().setQuietTimeEnabled(true);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Location features of the push library are turned off; a failure is logged at level 4 and
        // setup carries on.
        try {
            UAirship.shared().getLocationManager().setLocationUpdatesEnabled(false);
            UAirship.shared().getLocationManager().setBackgroundLocationAllowed(false);
        } catch (Exception e) {
            logMessage(4,"UrbanAirship error: " + e.toString());
        }
    }

    public static ElmeDorApp getInstance() {
        return instance;
    }

    /**
     * Returns the stored token only when it is non-empty and was saved under the current version
     * code; an empty result makes registerPushToken fetch a new one.
     */
    private String getStoredPushToken(Context context) {
        PrefManager prefManager = PrefManager.getInstance();
        String registeredToken = prefManager.getGcmRegistrationId();
        if (registeredToken.length() == 0)
            return "";

        // the token is only valid for the app version it was registered with
        int registeredVersion = prefManager.getGcmAppVersion();
        if (registeredVersion == getVersionCode())
            return registeredToken;
        else
            return "";
    }

    /**
     * Reads the 'token' column of the first row from a fixed content provider; returns null when
     * the provider is missing, has no rows, or throws, since every exception is caught.
     */
    private String getTelekomToken(Context context) {
        String result = null;
        Cursor cursor = null;
        Uri uri = Uri.parse("content://de.telekom.tsc.tokenprovider/token");
        ContentResolver cr = context.getContentResolver();

        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("token"));
                }
                cursor.close();
            }
        } catch (Exception e) {}

        return result;
    }

    /**
     * Returns 0 if the package cannot be found; getStoredPushToken compares this to the version
     * saved with the token.
     */
    private int getVersionCode() {
        int result = 0;

        try {
            result = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) { }

        return result;
    }

    private Geocoder getGeocoder() {
        if (geocoder == null) {
            geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
        }
        return geocoder;
    }

    /**
     * An empty token goes to removePushToken and anything else to updatePushToken;
     * unregisterPushToken passes an empty string to take the remove path.
     */
    private void updatePushTokenOrRemove(String token) {
        if (token.equals(""))
            removePushToken(token);
        else
            updatePushToken(token);
    }

    /**
     * True for code 0, which is also the fallback for any unrecognised vertical string.
     */
    public static boolean isPokerVertical() {
        return verticalType == 0;
    }

    public static boolean isSportsVertical() {
        return verticalType == 1;
    }

    public static boolean isFullTiltVertical() {
        return verticalType == 3;
    }

    /**
     * Vertical 2 lies between sports (1) and FULLTILT (3); computeVerticalType maps no vertical
     * string to it, so this is false unless such a build sets it.
     */
    public static boolean isMyStarsVertical() {
        return verticalType == 2;
    }

    public static int getVerticalType() {
        return verticalType;
    }

    /**
     * Sends the action name as the intent action to NotificationService; an IllegalStateException
     * from startService is logged as fatal at DEBUG level instead of propagating.
     */
    private void startNotificationService(
            NotificationService.NotificationAction action) {
        try {
            startService(new Intent(action.name())
                    .setClass(this, NotificationService.class));
        } catch (IllegalStateException e) {
            logException(Log.DEBUG, e, true);
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Stores the mini settings, builds every directory and file path the engine needs, and starts
     * it; engineStarted, AppsFlyer and the notification channel are set up only after startEngine
     * returns.
     */
    public void initEngine(int miniIndex, int casinoQAConnection, String miniPrefix) {
        this.miniIndex = miniIndex;
        this.casinoQAConnection = casinoQAConnection;
        this.miniPrefix = miniPrefix;
        String mailDirPath = getExternalCacheDir() + File.separator + "Mail"
                + File.separator;
        new File(mailDirPath).mkdirs();
        String legal = null;
        String baseDir = getExternalFilesDir(null) + File.separator;
        logcatFilePath = baseDir + "log.txt.logcat";
        regionIniFilePath = baseDir + "log.txt.region.ini";
        // Builds a tag such as 'en-US' from language 'en' and country 'us' or 'US'; a language
        // that already has a hyphen, or a country code that is not two letters long, is left as it
        // is.
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (lang.indexOf('-') == -1 && country != null
                && country.length() == 2)
            lang += "-" + country.toUpperCase();

        // A one-line file in external cache is read once, deleted, and its line passed to the
        // engine in the idForVendor slot; a missing or unreadable file leaves the value null.
        File file = new File(getLadnFilePath());

        if (file.exists())
            try {
                BufferedReader reader = new BufferedReader(new FileReader(
                        file));
                legal = reader.readLine();
                reader.close();
                file.delete();
            } catch (Exception e) {
            }

        // Argument order must match the native signature exactly. The ini name is FullTilt.ini for
        // the FULLTILT vertical and ElmeDor.ini otherwise, and externalCachePath and newsDirPath
        // come from onCreate.
        startEngine(
                lang,
                baseDir
                        + (getVerticalTypeString().equals("FULLTILT") ? "FullTilt.ini"
                        : "ElmeDor.ini"),
                baseDir + "log.txt", baseDir + "Themes" + File.separator, baseDir +
                "Gx" + File.separator, baseDir + "Documents" + File.separator,
                baseDir + "locales/", externalCachePath, mailDirPath,
                newsDirPath, PrefManager.getInstance().getInternalDirPath(),
                baseDir + "ElmeDorHelp", baseDir + "Casuals", legal,
                getRegionName());

        engineStarted = true;

        // startAppsFlyer guards itself with appsFlyerStarted, so running initEngine again does not
        // restart tracking.
        getInstance().startAppsFlyer();

        createNotificationChannel();
    }

    /**
     * Registering the same channel ID again keeps a single channel rather than adding another.
     */
    private void createNotificationChannel() {
        // NotificationChannel exists only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("general_notification_channel", translate("TXTMOB_General_notifications"), importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * While logged out, every requested action is replaced by STOP.
     */
    public void sendNotification(NotificationService.NotificationAction action) {
        if (!loggedIn)
            action = NotificationService.NotificationAction.STOP;
        startNotificationService(action);
    }

    public void clearAttentionNotification() {
        sendNotification(NotificationService.NotificationAction.CLEAR_ATTENTION);
    }

    /**
     * Clears all table notifications, then pushes status 1 or 0 with the last action value to the
     * visible activity and tells the engine; the state field changes only when an activity is
     * visible.
     */
    public void clearTableNotifications(boolean hasTables) {
        sendNotification(NotificationService.NotificationAction.CLEAR_ALL);
        ElmeDorActivity activity = currentActivity;
        if (activity != null) {
            tableNotificationState = hasTables ? 1 : 0;
            activity.onStatusChanged(hasTables ? 1 : 0, tableActionValue);
        }
        clearPokerTableNotifications();
    }

    private native void clearPokerTableNotifications();

    /**
     * Each of these availability checks is false until nativeReady, and the && order keeps the
     * native call from running before that.
     */
    public boolean isStarsRewardAvailable() {
        return nativeReady && isStarsRewardMode();
    }

    public boolean isCasinoAvailable() {
        return nativeReady && isCasinoAvailableNative();
    }

    public boolean isCasinoVisible() {
        return nativeReady && isCasinoVisibleNative();
    }

    private native boolean isCasinoAvailableNative();

    private native boolean isCasinoVisibleNative();

    public boolean isTheDealAvailable() {
        return nativeReady && isTheDealEnabled();
    }

    public boolean isVegasAvailable() {
        return nativeReady && isVegasEnabled();
    }

    private native boolean isVegasEnabled();

    public boolean isSocialCasinoAvailable() {
        return nativeReady && isSocialCasinoEnabled();
    }

    public boolean isMyStarsAvailable() {
        return nativeReady && isMyStarsEnabled();
    }

    public boolean isSportsAvailable() {
        return nativeReady && isSportsEnabled();
    }

    public boolean isEngineStarted() {
        return engineStarted;
    }

    public boolean isLocationCheckRequired() {
        return locationCheckRequired;
    }

    public native boolean isAnyDialogRunning();

    public native boolean isDFSEnabled();

    /**
     * Operator precedence makes this: locationCheckRequired, or location wanted with a license
     * other than USNJ or USPA and geolocation enabled. A UK license always reaches
     * showLocationDialog, while a USNJ license reaches it only when locationCheckRequired is set.
     */
    public void checkGeoLocation() {
        if (locationCheckRequired || (needsLocation() || shouldAskLocation()) && !"USNJ".equals(getLicense())
                && !"USPA".equals(getLicense()) && isGeoLocationEnabled()) {
            showLocationDialog();
        }
    }

    public native boolean shouldAskLocation();

    public native boolean isAutoTestBuild();
    public native boolean isLoadPlayMoneyTicketOnly();

    /**
     * DFS is offered only when sports is not available, so the two are never both reported
     * available.
     */
    public boolean isDfsAvailable() {
        return nativeReady && isDFSEnabled() && !isSportsAvailable();
    }
    public native boolean isAsiaGamingVisible();

    public native boolean isShowWC2TriggerOnTable();

    public native boolean isWorldCupThemeVisible();

    public native boolean showPppNewFlag();
    public native boolean showSpinGoNewFlag();
    public native boolean showSpinGoMaxNewFlag();
    public native void showWebTargetedNews(String url);

    public native boolean sharedVisibilityGameAvailable(boolean isPlayMoney, String key);
    public native boolean isRedirectTimeWithinLimit();
    public native void setBeforeRedirectTimeStamp();
    public native void setRedirectorOverride(String redirectorDomain, String token);

    public native boolean showPartnerContent();

    public native boolean showWebCashier2Deposit();
    public native boolean showWebCashier2();
    public native void openCashier();
    public native void openCashierPlayMoney();
    public native void onHomeOpenCashier();
    public native void onLobbyOpenCashier();
    public native boolean isCocosTableEnabled();

    public native void showWebCashierCloseDepositAssist(boolean b2b);

    public native boolean isStarsRewardOptedIn();
    public native void starsRewardOptIn(boolean optIn);
    private native boolean isStarsRewardMode();
    public native boolean showVipStore();

    public native void showStarsRewardInfoPage(boolean showFullScreen);

    public native boolean isStarsRewardVisibleOnTable();

    public native void showStarsRewardsOpenChestPage();

    public native void openFreemium();

    public native void openTournTickets();

    public native int getStormGameAction();

    public native int getCurrentSag(int gameMode);

    public native void setCurrentSag(int tabIndex, int sagIndex);

    public native void showStarsRewardsExchangeDialog();

    public native void registerSag(int tabIndex);

    public native int getNumTournTickets();

    public native int getFppBalance();

    public native boolean madeFirstDeposit();

    public native int predictorNudgeCount();

    public native boolean isPredictorGameEnabled();

    public native boolean showNudgeOnSettings();

    public native int iceNudgeCount();

    public native boolean traceWebAndResolver();

    private native void testAsan();

    public native boolean shouldShowOptInNudge();

    public native void showSharedVisibilityWarning();
    public native void showBluetoothDisabledWarningMessage();

    public native void updateRateMeInfo(int tournamentsPlayed);

    private native void reportInstallation();

    public native String processNewsTags(String fileContent);
    public static native String removeHtml(String htmlText);

    public native boolean isBoltZoomTheme();
    public native int showIceLeaderBoardsPage();

    public native long getSelectedPwupAvatarId();

    public native void setSelectedPwupAvatarId(long skinId);

    public static native long getInvalidPwupAvatarId();

    private native void setAppsFlyerClickTime(String clickedTime);
    private native void setAppsFlyerSignalID(String signalID);
    private native void setAppsFlyerAMSID(String amsID);
    private native void setAppsFlyerUID(String uniqueID);

    public native boolean isSkyBetEnabled();

    public native void showInstantBonusesManagementPage(int pageIndex);

    public native boolean isMoneySwitchHidden();

    public native int maxUserNameLen();

    public native void selfExcludeRequest();

    public native void startBelneTra(String departmentId, String title, String payload);

    public native void startBelneTraMinimized(String returnTo);

    public native void openTheDeal();

    public native void openURLExternal(String url);

    public native String cleanupURL(String url);

    public native void rqPaySystemsTransactionInfo(long transactionId);

    public native void tryInstantLogin();

    public native void validateEmail();

    /**
     * Decodes the pushed bytes and stores the result even when it is null, from empty data or a
     * failed decode, so the ID still counts as subscribed; only the visible activity is told to
     * refresh that image.
     */
    private void _catalogImageUpdated(String catalogID, byte[] imageData) {
        Bitmap image = null;
        if (imageData != null && imageData.length > 0) {
            try {
                image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            } catch (Exception e) { }
        }
        catalogImages.put(catalogID, image);
        ElmeDorActivity activeActivity = currentActivity;
        if (activeActivity != null) {
            activeActivity.updateImage(catalogID);
        }
    }

    public native void subscribeToCatalogImageImpl(String catalogID);

    /**
     * Subscribes only when no entry exists yet; because the entry appears only when an image
     * arrives, repeated calls before that each reach the native subscribe.
     */
    public void subscribeCatalogImage(String catalogID) {
        if (!catalogImages.keySet().contains(catalogID)) {
            subscribeToCatalogImageImpl(catalogID);
        }
    }

    public native void unsubscribeFromCatalogImageImpl(String catalogID);

    /**
     * Returns null both for unknown IDs and for images that failed to decode.
     */
    public Bitmap getCatalogImage(String catalogID) {

        return catalogImages.get(catalogID);

    }

    /**
     * Does nothing for IDs with no stored entry, including ones that were subscribed but never
     * delivered.
     */
    public void unsubscribeCatalogImage(String catalogID) {
        if (catalogImages.keySet().contains(catalogID)) {
            unsubscribeFromCatalogImageImpl(catalogID);
            catalogImages.remove(catalogID);
        }
    }

    public ElmeDorActivity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isPowerLocked() {
        return powerLocked;
    }

    public String getNewsDirPath() {
        return newsDirPath;
    }

    /**
     * Returns its argument unchanged so a caller can assign and use it in one expression.
     */
    public int setTableActionValue(int actionValue) {
        tableActionValue = actionValue;
        return actionValue;
    }

    public int getTableActionValue() {
        return tableActionValue;
    }

    public int getTableNotificationState() {
        return tableNotificationState;
    }

    public Intent getPendingLaunchIntent() {
        return pendingLaunchIntent;
    }

    public void setPendingLaunchIntent(Intent launchIntent) {
        this.pendingLaunchIntent = launchIntent;
    }

    public String getPendingImagePath(String type) {
        return pendingImagePaths.get(type);
    }

    public void clearCameraResult(String type) {
        pendingImagePaths.remove(type);
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public PwupAvatarHelper getAvatarSelectionState() {
        return avatarSelectionState;
    }

    public native String getAppSchemaPrefix();

    @SuppressLint("DefaultLocale")
    public void handleUri(Uri uri) {
        handleUriInternal(uri, false);
    }

    private native void handleApplicationURL(String host, String query,
                                             String[] paramNames, String[] paramValues);

    private native void startEngine(
            String language,
            String iniName,
            String logFileName,
            String themesDirName,
            String gxDirName,
            String docDirName,
            String locDirName,
            String imgDirName,
            String mailDirName,
            String newsDirName,
            String internalDirPath,
            String creditsDirName,
            String casualsDirName,
            String idForVendor,
            String region);

    private native long createCPPFacade();

    /**
     * Walks every registered activity, not only the visible one, so hidden screens also pick up
     * the theme change.
     */
    private void _handleAppFeatureVisibilityChange() {
        Iterator<ElmeDorActivity> activit = activities.iterator();
        while (activit.hasNext()) {
            ElmeDorActivity activ = activit.next();
            activ.updateWorldCupTheme();
        }
    }

    /**
     * Logs the user out first when the engine is ready and logged in, finishes every registered
     * activity, then either asks NotificationService to KILL (engine ready) or kills the process
     * directly; status is not used.
     */
    public void _kill(int status) {
        if (nativeReady && loggedIn)
            toggleLoginState(false);
        for (Activity activ : activities)
            activ.finish();
        if (nativeReady)
            startNotificationService(NotificationService.NotificationAction.KILL);
        else
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Needs a visible activity to host the dialog; the positive button calls _kill and cancel just
     * closes the dialog.
     */
    public void _exitWithConfirmation() {
        new AlertDialog.Builder(currentActivity)

                .setTitle(
                        getInstance().translate("TXTMOB_Aurora_Graphics"))
                .setMessage(
                        getInstance().translate("TXTMOB_Please_restart_your_app_for_th_ELL"))
                .setPositiveButton(
                        getInstance().translate("TXTCLI_Exit"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                _kill(0);
                            }
                        })
                .setNegativeButton(
                        getInstance().translate("TXTCLI_Cancel"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Stores the flag and applies keep-screen-on only when a room activity is visible; any other
     * screen only gets the stored flag.
     */
    private void _setPowerLock(boolean locked) {
        powerLocked = locked;
        ElmeDorActivity pokerActiv = currentActivity;
        if (pokerActiv instanceof RoomActivity)
            ((RoomActivity) pokerActiv).updateKeepScreenOn(locked);
        else if (pokerActiv instanceof RoomActivityCocos) {
            RoomActivityCocos roomActivityCocos = (RoomActivityCocos) pokerActiv;
            roomActivityCocos.updateKeepScreenOn(locked);
        }
    }

    /**
     * Acts on transitions only: false to true starts notifications and asks the store for
     * purchases, true to false runs the logout cleanup below. loggedIn is assigned last, so
     * anything called from here still sees the previous state.
     */
    private void _setAuthenticated(boolean authenticated) {
        if (!loggedIn && authenticated) {
            startNotificationService(NotificationService.NotificationAction.START);
            AppStore.getInstance().requestPurchases(appStoreFacade);
        }
        else if (loggedIn && !authenticated) {
            // SHOW_ATTENTION when the app has no visible activity, otherwise STOP.
            startNotificationService((currentActivity == null) ? NotificationService.NotificationAction.SHOW_ATTENTION
                    : NotificationService.NotificationAction.STOP);
            // Counted before anything is finished: the startup screen is opened only when all
            // registered activities are fullscreen, including when none are registered, because
            // those fullscreen ones are finished just below.
            int count = 0;
            for (ElmeDorActivity activ : activities)
                if (activ.isFullscreenMode())
                    ++count;
            WebFragment.logout();
            if (geoChecker != null) {
                geoChecker.clearPendingCheck();
            }
            if (isCasinoAvailable() && CasinoLibManager.getInstance() != null) {
                CasinoLibManager.getInstance().resetCasinoSession();
            }
            depositAssistPending = true;
            tableNotificationState = 0;
            if (!suppressLoggedOutHome && count == activities.size()) {
                Intent intent = new Intent(this, getInstance().getStartupActivityClass());
                if (currentActivity == null)
                    intent.putExtra("background", true);
                startActivity(intent);
            }

            for (ElmeDorActivity actItem : activities) {
                if (actItem.isFullscreenMode()) {
                    actItem.finish();
                }
            }
            ActivityQueue.getInstance().clear();
        }
        // Drawer sync runs only when the state really changes, and before the new value is stored.
        if (currentActivity != null && loggedIn != authenticated)
            currentActivity.syncDrawerState();
        loggedIn = authenticated;
    }

    public boolean isInitialized() {
        return nativeReady;
    }

    public native void toggleLoginState(boolean autoTest);

    public boolean isTimedOut() {
        return timedOut;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    private native void timeout();

    /**
     * True while a login screen is being opened because the user asked to log in (the login
     * button or the drawer's log-in item); the login screen reads it and clears it.
     */
    public boolean isLoginActionTriggered() {
        return loginActionTriggered;
    }

    public void setLoginActionTriggered(boolean triggered) {
        loginActionTriggered = triggered;
    }

    public void updateLastActivityTime() {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Marks the engine ready and starts a new daemon timer on each call, first checking after 60 s
     * and then every minute. With a 15-minute limit, timeoutMillis is 900000, so the timeout fires
     * between 15 and 16 minutes after the last recorded activity.
     */
    public void startSessionTimers() {

        nativeReady = true;
        timedOut = false;

        CocosEngine.setContext(this);
        CocosEngine.create();

        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Runs on the timer thread; the timeout itself is posted to EngineHandler, so
                // timedOut and timeout() run there. The condition is re-checked every minute, and
                // lastActivityTime is not changed here.
                if (loggedIn && timeoutMillis > 0 && System.currentTimeMillis() > lastActivityTime + timeoutMillis) {
                    EngineHandler.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            timedOut = true;
                            timeout();
                        }
                    });

                }
            }
        }, 60000, 60000);
    }

    /**
     * Second half of _moveFileToDownloadFolder: copies pendingDownloadPath into the document Uri
     * the user chose, in 8 KB chunks. Copy errors are caught and ignored, and the pending path is
     * cleared either way.
     */
    public void exportFileToUri(Intent resultData)
    {
        if (resultData == null) {
            return;
        }
        Uri uri = resultData.getData();
        if (uri == null) {
            return;
        }
        OutputStream destination = null;
        try {
            byte[] buffer = new byte[8192];
            destination = getApplicationContext().getContentResolver().openOutputStream(uri);
            try (InputStream is = new BufferedInputStream(new FileInputStream(new File(pendingDownloadPath)), 8192);
                 OutputStream os = new BufferedOutputStream(destination, 8192))
            {
                int writtenBytes;
                while ((writtenBytes = is.read(buffer)) > 0) {
                    os.write(buffer, 0, writtenBytes);
                }
            }
            destination.flush();
        } catch (Exception e) {
        } finally {
            try {
                if (destination != null) {
                    destination.close();
                }
            } catch (IOException e) {}
        }
        pendingDownloadPath = "";
    }

    public native String getUserName();

    public native String getUserCountry();

    public native String getUserWebId();

    public native String getLegalAge();

    public native String getLicense();

    public native String getLocaleCode();

    public native void updateCommunicationSettings(boolean a, boolean b, boolean c, boolean d);
    public native void updatePushToken(String pushToken);
    public native void removePushToken(String pushToken);
    private native void startWebSignUp();
    public native void AccountCreateFormBReferenceSeen();
    public native void AccountCreateFormBUserIDSeen();
    public native void AccountCreateFormBEmailSeen() ;
    public native void AccountCreateFormBPwd5StepsSeen();
    public native void AccountCreateFormBPwd4StepsSeen();
    public native void AccountCreateFormBPwd3StepsSeen();
    public native void AccountCreateFormBCountrySeen();
    public native void AccountCreateFormBCongratsSeen();
    public native void AccountCreateFormBCongratsFirstDeposit();
    public native void AccountCreateFormBRMFSeen();
    public native void AccountCreateFormBNearlyDoneSeen();
    public native void ErrorNewLoginSeen();
    public native void ErrorExistingLoginSeen();

    private native boolean useCocosTable();

    /**
     * Finishes every registered activity except the visible one; with no visible activity, all of
     * them.
     */
    public void finishOtherActivities() {
        Iterator<ElmeDorActivity> activit = getInstance().activities.iterator();
        while (activit.hasNext()) {
            ElmeDorActivity activity = activit.next();
            if (currentActivity != activity)
                activity.finish();
        }
    }

    public void registerActivity(ElmeDorActivity activity) {
        activities.add(activity);
    }

    public void unregisterActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Chooses the sign-up path in this order: a CH license opens web sign-up, an operator ID hands
     * off to branding, otherwise native RAM creation is tried and the signup wizard opens only if
     * that returns false.
     */
    public void createAccount() {
        if ("CH".equalsIgnoreCase(getInstance().getLicense())) {
            getInstance().startWebSignUp();
        } else if (BrandingManager.getInstance().hasOperatorId()) {
            BrandingManager.getInstance()
                    .operatorCreateAccount();
        } else if (!startRAMAccountCreation()) {
            startActivity(new Intent(getActivityContext(), SignupWizardActivity.class));
        }
    }

    private native boolean startRAMAccountCreation();

    /**
     * Launches from the visible activity when there is one, otherwise from the application, where
     * the startActivity override adds the task flags.
     */
    private void _openSettings() {
        if (currentActivity != null)
            currentActivity
                    .startActivity(new Intent(currentActivity,
                            SettingsActivity.class));
        else
            startActivity(new Intent(getActivityContext(),
                    SettingsActivity.class));
    }

    /**
     * Opens the setting whose enum ordinal equals item; an ordinal out of range, or no visible
     * activity, does nothing.
     */
    private void _openSettingsItem(int item) {
        ElmeDorActivity activity = getCurrentActivity();
        if (activity != null) {

            for (SettingsActivity.SettingItem umItem : SettingsActivity.SettingItem
                    .values())
                if (umItem.ordinal() == item)
                    activity.openSettingItem(umItem);
        }
    }

    /**
     * Fetches a new token off the main thread only when no valid stored token exists; on success
     * the token goes to the engine and is saved with the current version code, so the next call
     * can reuse it.
     */
    public void registerPushToken() {
        String token = getStoredPushToken(this);

        if (token.length() == 0) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        String token = InstanceID.getInstance(ElmeDorApp.this).getToken(
                                "YOUR_GCM_SENDER_ID",
                                "GCM",
                                null);

                        updatePushTokenOrRemove(token);

                        PrefManager.getInstance().setGcmRegistrationId(token);
                        PrefManager.getInstance().setGcmAppVersion(getVersionCode());
                    } catch (IOException e) {
                        logMessage(Log.DEBUG, ElmeDorApp.class.getSimpleName() + ": cannot register for GCM: " + e.getMessage());
                    }

                    return null;
                }
            }.execute(null, null, null);
        }
    }

    /**
     * Deletes the token, tells the engine to remove it and clears the stored ID; the saved version
     * is left as it is, since an empty ID already counts as no token.
     */
    public void unregisterPushToken() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    InstanceID.getInstance(ElmeDorApp.this).deleteToken("YOUR_GCM_SENDER_ID",
                            "GCM");

                    updatePushTokenOrRemove("");

                    PrefManager.getInstance().setGcmRegistrationId("");
                } catch (IOException e) {
                    logMessage(Log.DEBUG, ElmeDorApp.class.getSimpleName() + ": cannot unregister GCM: " + e.getMessage());
                }

                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Does nothing while poker maintenance is on.
     */
    private void _openLobby() {
        if(ElmeDorApp.getInstance().isPokerMaintenanceEnabled())
            return;
        if (currentActivity != null)
            currentActivity
                    .startActivity(new Intent(this, LobbyActivity.class));
        else
            startActivity(new Intent(getActivityContext(),
                    LobbyActivity.class));
    }

    /**
     * Home screen for the current login state.
     */
    public Class<? extends ElmeDorActivity> getHomeActivityClass() {
        return getActivityClassFor(isLoggedIn());
    }

    /**
     * Logged in gives the default home for the vertical, logged out gives the startup screen.
     */
    public Class<? extends ElmeDorActivity> getActivityClassFor(boolean loggedIn) {
        Class<? extends ElmeDorActivity> pokerActiv = loggedIn
                ? getDefaultActivityClass() : getStartupActivityClass();
        return pokerActiv;
    }

    /**
     * Poker home screen for the current login state.
     */
    public Class<? extends ElmeDorActivity> getPokerHomeClass() {
        return getHomeClassFor(isLoggedIn());
    }

    /**
     * Like getActivityClassFor, but HomeActivityV2 whenever logged in, whatever the vertical.
     */
    public Class<? extends ElmeDorActivity> getHomeClassFor(boolean loggedIn) {
        Class<? extends ElmeDorActivity> pokerActiv = loggedIn
                ? HomeActivityV2.class : getStartupActivityClass();
        return pokerActiv;
    }

    /**
     * @return the class of the default home screen based on the vertical type
     */
    public Class<? extends ElmeDorActivity> getDefaultActivityClass()
    {
        // The sports vertical with sports available opens the sports lobby; every other case,
        // including the sports vertical with sports unavailable, opens HomeActivityV2.
        if(verticalType == 1 && isSportsAvailable()){
            return SportsLobbyActivity.class;
        } else
        {
            return HomeActivityV2.class;
        }
    }

    /**
     * @return the class of the first screen shown logged-out or when user logs out
     */
    public Class<? extends ElmeDorActivity> getStartupActivityClass() {
        // Native startup mode 1 uses the default home, 2 the startup flow, and any other value
        // join or login as chosen by shouldShowJoin.
        switch (getMobileStartupMode()) {
            case 1: return getDefaultActivityClass();
            case 2: return StartupFlowActivity.class;
            default: {
                return shouldShowJoin() ? JoinActivity.class : LoginFullscreenActivity.class;
            }
        }
    }

    /**
     * The screen that signs the user in: join when this vertical shows join first, else login.
     */
    public Class<? extends ElmeDorActivity> getLoginActivityClass() {
        return shouldShowJoin() ? JoinActivity.class : LoginFullscreenActivity.class;
    }

    /**
     * Join is shown first only outside the poker and FULLTILT verticals and only when no user name
     * is stored; a sports build with an empty name gets JoinActivity.
     */
    public boolean shouldShowJoin() {
        return !isPokerVertical() && !isFullTiltVertical() && TextUtils.isEmpty(getUserName());
    }

    public boolean isNewJerseySportsVertical() {
        return isSportsVertical() && "USNJ".equals(getLicense());
    }

    /**
     * Opens the logged-out screen with a 500 delay extra, but not from SignupWizardActivity, not
     * without a visible activity, and not while suppressLoggedOutHome is set.
     */
    private void _openLoggedOutHomeScreen() {
        if (!suppressLoggedOutHome)
            if (currentActivity != null && !(currentActivity instanceof SignupWizardActivity))
                currentActivity.startActivity(new Intent(
                        currentActivity, getActivityClassFor(false))
                        .putExtra("delay", (int)500));
    }

    private void _openHome() {
        if (currentActivity != null)
            currentActivity.startActivity(new Intent(this,
                    getHomeActivityClass()));
        else
            startActivity(new Intent(getActivityContext(),
                    getHomeActivityClass()));
    }

    private void _openPokerHome() {
        if (currentActivity != null)
            currentActivity.startActivity(new Intent(this,
                    getPokerHomeClass()));
        else
            startActivity(new Intent(getActivityContext(),
                    getPokerHomeClass()));
    }

    /**
     * useCocosTable picks the table implementation; with reorderToFront an existing instance is
     * brought forward instead of a new one being stacked.
     */
    public void openRoomActivity(boolean reorderToFront) {
        Intent intent = new Intent(this, useCocosTable() ? RoomActivityCocos.class : RoomActivity.class);
        if (reorderToFront)
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public native boolean hasOpenedTables();
    /**
     * Opens the table screen from any visible activity except an already open cocos room; with no
     * visible activity nothing happens.
     */
    private void _onOpenTable() {
        if (currentActivity != null && !(currentActivity instanceof RoomActivityCocos))
            openRoomActivity(false);
    }

    /**
     * Clears table notifications only after the last table has closed.
     */
    private void _onTableClosed() {
        if (!hasOpenedTables())
            clearTableNotifications(false);
    }

    /**
     * Attention is signalled only while logged in and with no activity visible.
     */
    private void _notifyOnAttention() {
        if (loggedIn && currentActivity == null) {
            startNotificationService(NotificationService.NotificationAction.SHOW_ATTENTION);
        }
    }

    /**
     * Table actions are signalled only when the user is not already on a table screen: the service
     * shows a notification and, if another activity is visible, that activity gets status 2 with
     * the action value.
     */
    private void _notifyOnTableAction(int actionValue) {
        if (loggedIn) {
            ElmeDorActivity activity = currentActivity;
            if (activity == null || !(activity instanceof RoomActivity) && !(activity instanceof RoomActivityCocos)) {
                startNotificationService(NotificationService.NotificationAction.SHOW_TABLE_ACTION);
                ElmeDorActivity visible = currentActivity;
                if (visible != null) {
                    tableNotificationState = 2;
                    tableActionValue = actionValue;
                    visible.onStatusChanged(2, actionValue);
                }
            }
        }
    }

    private void _notifyOnTableDialog() {
        if (loggedIn) {
            startNotificationService(NotificationService.NotificationAction.SHOW_TABLE_DIALOG);
        }
    }

    /**
     * externalBrowser hands the URL to the system viewer. Otherwise the lower-cased hint picks the
     * activity: 'Cashier' maps to CashierActivity, while an unknown or null hint gives
     * WebActivity, and all options travel as extras.
     */
    public void openWebPage(String url, String title, String hint,
                            boolean externalBrowser, int portraitLandscape, boolean dialogStyle, boolean keepAlive) {
        if (externalBrowser) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url)));
        } else {
            Class<? extends WebActivity> webActClass = hint != null ? webActivityByHint
                    .get(hint.toLowerCase()) : null;
            if (webActClass == null)
                webActClass = WebActivity.class;
            startActivity(new Intent(getActivityContext(), webActClass).putExtra(
                    "url", url).putExtra("title", title).putExtra(
                    "orientation", portraitLandscape).putExtra(
                    "hint", hint).putExtra("use_dialog_style",
                    dialogStyle).putExtra("reload", keepAlive));
        }
    }

    public void _startUpdater(String urlStr) {
        pendingUpdaterUrl = urlStr;
    }

    private void _onIceCountUpdated(int iceCount) {
        if (currentActivity != null) {
            currentActivity.updateOverlayLevel(iceCount);
        }
    }

    private void _onMyStarsCountUpdated(int myStarsCount) {
        if (currentActivity != null) {
            currentActivity.updateMenuLevel(myStarsCount);
        }
    }

    private void _onNumTournTicketsUpdated() {
        if (currentActivity != null) {
            currentActivity.refreshMenus();
        }
    }

    /**
     * Converts minutes to milliseconds: 15 gives 900000, and 0 turns the timer check off.
     */
    private void _setTimeout(int minutes) {
        timeoutMillis = minutes * 60000;
    }

    /**
     * Live chat is ended only when an activity is visible.
     */
    public void _closeBelneTraOnLogout() {
        if (currentActivity != null) {
            LiveChatDialog.terminate();
        }
    }

    /**
     * The standalone extra tells finishTutorial not to continue into the signup wizard.
     */
    public void _startTutorial() {

        startActivity(new Intent(getActivityContext(), TutorialActivity.class).putExtra("standalone", true));
    }

    /**
     * Acts only when the tutorial is the visible activity; a tutorial opened without the
     * standalone extra passes the action on to SignupWizardActivity after it finishes.
     */
    public void finishTutorial(String action) {
        ElmeDorActivity pokerActiv = currentActivity;
        if (pokerActiv instanceof TutorialActivity) {
            Activity activity = (TutorialActivity) pokerActiv;
            activity.finish();
            if (!activity.getIntent()
                    .getBooleanExtra("standalone", false)) {
                startActivity(
                        new Intent(this, SignupWizardActivity.class)
                                .putExtra("tutorialAction", action));

            }
        }
    }

    public String _getPortR() {
        return serverPortR;
    }

    public String _getPortP() {
        return serverPortP;
    }

    /**
     * The tag marks casino as hidden: it is added when visibility is false and removed when true,
     * and nothing is sent before the push library is ready.
     */
    public void _setUrbanCasinoVisibility(boolean casinoVisibility)
    {
        if(urbanAirshipReady)
        {
            com.urbanairship.push.TagGroupsEditor atm;
            if(casinoVisibility)
            {
                atm = UAirship.shared().getNamedUser().editTagGroups();
                atm.removeTag("CRM", "Casino_Hidden_By_Player");
            }
            else
            {
                atm = UAirship.shared().getNamedUser().editTagGroups();
                atm.addTag("CRM", "Casino_Hidden_By_Player");
            }
            atm.apply();
        }
    }

    /**
     * Same scheme as the casino tag, applied to sports.
     */
    public void _setUrbanSportsVisibility(boolean sportsVisibility) {
        if (urbanAirshipReady) {
            com.urbanairship.push.TagGroupsEditor atm;
            if (sportsVisibility) {
                atm = UAirship.shared().getNamedUser().editTagGroups();
                atm.removeTag("CRM", "Sport_Hidden_By_Player");
            } else {
                atm = UAirship.shared().getNamedUser().editTagGroups();
                atm.addTag("CRM", "Sport_Hidden_By_Player");
            }
            atm.apply();
        }
    }

    /**
     * Splits the text into runs of word and non-word characters, passes each word run to the
     * native tag translator and rejoins them; for 'TXTCLI_Exit: ' the runs are 'TXTCLI_Exit' and
     * ': ', and only the first is translated. An empty string gives an empty result.
     */
    public String translate(String str) {
        StringBuffer result = new StringBuffer();
        List<String> tokens = splitWordsAndSymbols(str);
        Iterator<String> its = tokens.iterator();
        while (its.hasNext()) {
            String token = its.next();
            // only word tokens are translation tags
            if (isWordChar(token.charAt(0))) {
                token = translateTag0Impl(token);
            }
            result.append(token);
        }
        return result.toString();
    }

    public String translateTag1(String tag, String param) {
        return translateTag1Impl(tag, param);
    }

    public String translateTag2(String tag, String param1, String param2) {
        return translateTag2Impl(tag, param1, param2);
    }

    public native String translateTag0Impl(String tag);

    public native String translateTag1Impl(String tag, String param);

    public native String translateTag2Impl(String tag, String param1, String param2);

    /**
     * Only titles that contain a TXTCLI_ or TXTMOB_ key are translated, and the result is trimmed.
     */
    public void translateMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            CharSequence title = item.getTitle();
            if (title != null) {
                String str = title.toString();
                if (str.contains("TXTCLI_") || str.contains("TXTMOB_")) {
                    item.setTitle(translate(str).trim());
                }
            }
        }
    }

    public void translateView(View view) {
        translateViewTree(view, true, true);
    }

    /**
     * Recursively translates keys in hints and text and swaps fonts. Branch order matters:
     * EditText is itself a TextView, so it has to be matched before the TextView branch.
     */
    public void translateViewTree(View view, boolean monospace, boolean linkURL) {
        // ComboEditField gets only its hint translated, with no font change.
        if (view instanceof ComboEditField) {
            ComboEditField field = (ComboEditField) view;
            CharSequence hint = field.getHint();
            if (hint != null) {
                String str = hint.toString();
                if (str.contains("TXTCLI_") || str.contains("TXTMOB_")) {
                    field.setHint(formatHtml(translate(str)));
                }
            }
        } else if (view instanceof EditText) {
            EditText editText = (EditText) view;
            CharSequence hint = editText.getHint();
            if (hint != null) {
                String str = hint.toString();
                if (str.contains("TXTCLI_") || str.contains("TXTMOB_")) {
                    editText.setHint(formatHtml(translate(str)));
                }
            }
            // Serif-styled fields switch to the custom monospace font.
            if (FontFamilyMatcher.isSerif(editText)) {
                editText.setTypeface(monospaceTypeface);
            }
        } else if (view instanceof TextView || view instanceof SectionTitle) {
            TextView textView;
            if (view instanceof SectionTitle) {
                textView = ((SectionTitle) view).getTextView();
            } else {
                textView = (TextView) view;
            }
            CharSequence text = textView.getText();
            if (text != null) {
                String str = text.toString();
                if (str.contains("TXTCLI_") || str.contains("TXTMOB_")) {
                    setFormattedText(textView, translate(str), monospace, linkURL);
                }
            }
            // Serif text gets the regular custom font and monospace text the bold one.
            if (FontFamilyMatcher.isSerif(textView)) {
                textView.setTypeface(monospaceTypeface);
            } else if (FontFamilyMatcher.isMonospace(textView)) {
                textView.setTypeface(monospaceBoldTypeface);
            }
        }
        // Checked apart from the chain above, so it applies to every EditText.
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            // password input that is not the visible-password variation
            if ((editText.getInputType() & 0x80) == 128 && (editText.getInputType() & 0x90) != 144) {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
        // Children of MinMaxDatePicker are left untranslated; every other group is walked
        // depth-first.
        if (view instanceof ViewGroup && !(view instanceof MinMaxDatePicker)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                translateViewTree(group.getChildAt(i), monospace, linkURL);
            }
        }
    }

    /**
     * Starts a new token each time the character class flips between word and non-word, so tokens
     * are never empty, which translate relies on when it reads charAt(0). For example
     * '(TXTMOB_Hi)' gives '(', 'TXTMOB_Hi' and ')'.
     */
    private List<String> splitWordsAndSymbols(String str) {
        List<String> tokens = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        boolean isCurrTagPart = false;
        for (int i = 0; i < str.length();) {
            char ch = str.charAt(i++);
            boolean isNextTagPart = isWordChar(ch);
            if (isCurrTagPart != isNextTagPart) {
                if (sb.length() > 0) {
                    tokens.add(sb.toString());
                    sb.setLength(0);
                }
                isCurrTagPart = isNextTagPart;
            }
            sb.append(ch);
        }
        if (sb.length() > 0) {
            tokens.add(sb.toString());
        }
        return tokens;
    }

    /**
     * Letters, digits, underscore and hyphen count as word characters, so a key like TXTMOB_Foo-2
     * stays in one token.
     */
    private boolean isWordChar(char ch) {
        return Character.isLetter(ch) || Character.isDigit(ch) || ch == '_' || ch == '-';
    }

    public native void WebLoadAnalyserreportEvent(String webPage);

    public native void WebLoadAnalyserStopSession();

    public native String getTitle(String sURL);

    public native String getURL(String sTitleName);

    public native String getUrlQueryValue(String url, String name);

    public native void contactSupport();

    public native void forgotPassword();

    public native boolean needsLocation();
    public native int getMobileStartupMode();

    public native void openIceOnCasinoTable();

    public native void openIceOnPokerTable();

    public native String getFRBanningText(boolean isLinkRequired);

    public native void openFRBanningDialog();

    private void _openCasinoLobby(String casinoHostname) {
        CasinoLibManager.getInstance().openCasinoOrLobby(casinoHostname);
    }

    private void _openSocialCasinoLobby() {
        startActivity( new Intent(this, SocialCasinoLobbyActivity.class));
    }

    /**
     * Same as openWebPage, without dialog style.
     */
    public void _startWebActivity(String url, String title, String hint, boolean externalBrowser, int orientation, boolean reload) {
        openWebPage(url, title, hint, externalBrowser, orientation, false, reload);
    }

    public String _generateUUID() {
        return UUID.randomUUID().toString();
    }

    public String _getAppName() {
        return getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
    }

    public String _getPackageName() {
        return getPackageName();
    }

    /**
     * A mini prefix 'X' gives 'MiniX.ini'; without one the index is used, so index 2 gives
     * '2.ini'.
     */
    private String _getHelperIniFile() {
        return ((miniPrefix != null
                ? "Mini" + miniPrefix
                : miniIndex) + ".ini");
    }

    private String _getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Version code padded to five digits: 123 gives '00123', and longer codes are not cut.
     */
    private String _getShortAppVersion() {
        try {
            return String.format("%05d",
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Reads 'commit_id' from the manifest metadata; missing metadata or any other error returns an
     * empty string.
     */
    public String _getCommitID() {
        String commitId = "";
        try {
            commitId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("commit_id");
        } catch (Exception e) {}
        return commitId;
    }

    public int _getMaxAllowedTablesCount() {
        return maxTables;
    }

    private int _whichCasinoQAConnection() {
        return casinoQAConnection;
    }

    /**
     * Reads the whole 'cds' asset once and trims it; a failed read caches an empty string, so the
     * asset is not read again.
     */
    public String _getClientDownloadSource() {
        if (cachedClientSource != null) {
            return cachedClientSource;
        }
        InputStream stream = null;
        cachedClientSource = "";
        try {
            stream = getAssets().open("cds");
            byte[] data = new byte[stream.available()];
            stream.read(data);
            cachedClientSource = new String(data).trim();
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
        }
        return cachedClientSource;
    }

    /**
     * Prefers the content-provider token; when that is null, the prefs value is cached and
     * returned instead. A non-null cached value is reused on later calls.
     */
    public String _getReferenceDomainName() {
        if (cachedReferenceDomain != null) {
            return cachedReferenceDomain;
        }
        String token = getTelekomToken(this);
        cachedReferenceDomain = token;
        if (token != null) {
            return token;
        }
        return cachedReferenceDomain = PrefManager.getInstance().getAppRdn();
    }

    /**
     * Dumps the current logcat buffer (logcat -d exits after dumping) into logcatFilePath, which
     * initEngine sets; any failure, including a null path before initEngine, is logged and returns
     * false.
     */
    private boolean _createLogcatFile() {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(logcatFilePath));
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                writer.append(line + "\n");
            }
            writer.flush();
            writer.close();
            return true;
        } catch (Exception e) {
            logMessage(Log.DEBUG, "Problem creating logcat file: " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes the operator's decoded region config to regionIniFilePath; returns false without an
     * operator ID or on any write error.
     */
    private boolean _createRegionIniFile() {
        if (!BrandingManager.getInstance().hasOperatorId()) {
            return false;
        }
        try {
            byte[] data = BrandingManager.getInstance().decodeBase64(BrandingManager.getRegionConfigBase64());
            FileOutputStream stream = new FileOutputStream(regionIniFilePath);
            stream.write(data);
            stream.flush();
            stream.close();
            return true;
        } catch (Exception e) {
            logMessage(Log.DEBUG, "Problem creating region.ini file: " + e.getMessage());
            return false;
        }
    }

    private boolean _isCameraSupported() {
        return getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    private boolean _isRatingPageAvailable() {
        return StoreRedirect.getInstance().hasStoreUrl();
    }

    private void _openRatingPage() {
        StoreRedirect.getInstance().openStore();
    }

    /**
     * True when at least one app can take a plain-text SEND intent.
     */
    private boolean _isSharingAllowed() {
        return getPackageManager()
                .queryIntentActivities(new Intent("android.intent.action.SEND").setType("text/plain"), 0).size() > 0;
    }

    /**
     * Dialog states are dropped, notifications are refreshed for the new language, and the casino
     * lobby reloads if casino is visible.
     */
    private void _localeUpdated() {
        DialogFactory.removeAllStates();
        startNotificationService(NotificationService.NotificationAction.UPDATE);
        if (isCasinoVisible()) {
            CasinoApi.refreshLobby();
        }
    }

    /**
     * Refreshes every registered activity, not only the visible one.
     */
    private void _userAccountUpdated() {
        for (ElmeDorActivity activity : activities) {
            activity.refreshUi();
        }
    }

    /**
     * Only TheDealGameActivity reacts; its exit is blocked when show is false.
     */
    private void _showExitButton(boolean show) {
        ElmeDorActivity activity = currentActivity;
        if (activity instanceof TheDealGameActivity) {
            ((TheDealGameActivity) activity).setExitBlocked(!show);
        }
    }

    /**
     * Builds a mail intent with the attachment as a file Uri and starts it only when some app can
     * handle it; returns true whenever no exception occurs, even if no app was found.
     */
    private boolean _sendMail(String address, String subject, String body, String attachmentPath) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{address});
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", body);
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(attachmentPath)));
        try {
            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            logMessage(Log.DEBUG, ElmeDorApp.class.getSimpleName() + ": problem sending email: " + e.getMessage());
            return false;
        }
    }

    public void openIce(String param) {
        if (param == null)
            param = lastIceParam;
        else
            lastIceParam = param;
        doOpenIce(param);
    }

    /**
     * Routes by the current screen: an 'ice' page on a table screen loads in the table,
     * 'ice_on_casino_table' on a GameActivity goes to that game, and everything else goes through
     * openWebPage, with isBlank used as the external-browser flag and colorScheme as the
     * orientation.
     */
    public void _openWebView(String url, String windowName, String mediaType, boolean isBlank,
                int colorScheme) {
            if (currentActivity == null || !"ice".equals(mediaType) ||
                    !(currentActivity instanceof RoomActivity || currentActivity instanceof RoomActivityCocos)
            ) {
                if (currentActivity != null && currentActivity instanceof GameActivity && "ice_on_casino_table".equals(mediaType)) {
                    ((GameActivity)currentActivity).loadIceUrl(url, windowName);
                } else {
                    openWebPage(url, windowName, mediaType, isBlank, colorScheme, false, false);
                }
            } else if (currentActivity instanceof RoomActivity) {
                ((RoomActivity) currentActivity).loadIceUrl(url, windowName);
            } else if (currentActivity instanceof RoomActivityCocos) {
                ((RoomActivityCocos) currentActivity).loadIcePage(url, windowName);
            }
    }

    /**
     * Only a visible TheDealGameActivity gets the exit request.
     */
    private void _closeTheDeal() {

        ElmeDorActivity activity = currentActivity;
        if (activity instanceof TheDealGameActivity) {
            ((TheDealGameActivity)activity).onExitRequested();
        }
    }

    private void _startTheDeal() {

        // don't open other activities in front of the game
        if (currentActivity instanceof TheDealGameActivity) {
            return;
        }

        startActivity(new Intent(getActivityContext(), TheDealGameActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    public void _startPwupAvatarSelectionActivity() {
        startActivity(new Intent(getActivityContext(), PwupAvatarSelectionActivity.class));
    }

    public void _startRateMeOverlay() {
        rateMeOverlayShown = true;
    }

    private void _updateCriteria() {
        if (isCasinoVisible()) {
            CasinoApi.setMusicEnabled(isPlayMoneyToggle());
        }
    }

    private void _openMyStars() {
        if (currentActivity != null)
            currentActivity
                    .startActivity(new Intent(this, MyStarsActivity.class));
        else
            startActivity(new Intent(getActivityContext(),
                    MyStarsActivity.class));
    }

    private void _searchPlayer(String name) {
        if (currentActivity != null) {
            currentActivity
                    .startActivity(new Intent(currentActivity,
                            SearchActivity.class).putExtra("player", name));
        } else {
            startActivity(new Intent(getActivityContext(),
                    SearchActivity.class).putExtra("player", name));
        }
    }

    private void _searchTournament(String name) {
        if (currentActivity != null) {
            currentActivity
                    .startActivity(new Intent(currentActivity,
                            SearchActivity.class).putExtra("tournament", name));
        } else {
            startActivity(new Intent(getActivityContext(),
                    SearchActivity.class).putExtra("tournament", name));
        }
    }

    private void _openDFSLobby(String tag) {

        startActivity(new Intent(this, DFSLobbyActivity.class).putExtra("hashtag", tag));
    }

    private void _openSportsLobby(String sportName, boolean useWebPageNavigation) {

        startActivity(new Intent(this, SportsLobbyActivity.class).putExtra("hashtag", sportName).putExtra("useWebPageNavigation", useWebPageNavigation));
    }

    /**
     * If the storm game is not in front, the first storm instance with exit blocked is marked for
     * restart and the game is brought forward. If it is in front, a restart request marks the
     * first storm instance and asks it to exit; without restart nothing happens.
     */
    private void _openStormTable(boolean restart) {

        ElmeDorActivity activity = currentActivity;
        if (!(activity instanceof StormGameActivity)) {
            for (ElmeDorActivity stormActivity : getInstance().activities) {
                if (!(stormActivity instanceof StormGameActivity)) continue;
                StormGameActivity stormInstance = (StormGameActivity) stormActivity;
                if (stormInstance.isExitBlocked()) {
                    stormInstance.setRestartPending(true);
                    break;
                }
            }

            startActivity(new Intent(getActivityContext(), StormGameActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

        } else {
            if (!restart) return;
            for (ElmeDorActivity jstActivity : getInstance().activities) {
                if (!(jstActivity instanceof StormGameActivity)) continue;
                StormGameActivity stormInstance = (StormGameActivity)jstActivity;
                stormInstance.setRestartPending(true);
                stormInstance.onExitRequested();
                break;
            }
        }
    }

    public void _displayWebContent(String webContent) {
        startActivity(new Intent(getActivityContext(), WebActivity.class).putExtra("content", webContent));
    }

    /**
     * With a visible activity the tournament is started through it; otherwise TournamentActivity
     * is opened directly, and the startActivity override launches it without CLEAR_TOP.
     */
    private void _openTournament(String siteId, int tableNumber, String site) {
        if (currentActivity != null) {
            currentActivity.startTournament(siteId, site, tableNumber);
        } else {
            startActivity(new Intent(getActivityContext(), TournamentActivity.class)
                    .putExtra("server", siteId).putExtra("serverObject", site)
                    .putExtra("id", tableNumber));
        }
    }

    /**
     * Every registered activity rebuilds its drawer; during poker maintenance each one also runs
     * onAppResumed.
     */
    public void _rebuildQuickSeatCarousel() {
        Iterator<ElmeDorActivity> activit = activities.iterator();
        while (activit.hasNext()) {
            ElmeDorActivity activity = activit.next();
            activity.onDrawerReady();
            if (ElmeDorApp.getInstance().isPokerMaintenanceEnabled())
                activity.onAppResumed();
        }
    }

    private void _copyToClipboard(String txt) {
        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData text = ClipData.newPlainText("text label", txt);
        clip.setPrimaryClip(text);
    }

    /**
     * Translates keys before handing the text to the native reporter.
     */
    public void reportError(String errTxt) {
        reportErrorImpl(translate(errTxt));
    }

    public native void reportErrorImpl(String errTxt);

    private boolean _deviceSupportsMobileV2() {
        return true;
    }
    public boolean _isPokerTableVisible() {
        ElmeDorActivity activity = currentActivity;
		return activity instanceof RoomActivity ||
       activity instanceof RoomActivityCocos
;
	}

    /**
     * Stores the values in static fields of ElmeDorActivity, in the order given, for activities to
     * read.
     */
    public void _setLastBelneTraRequest(String serviceKey, String loginName, String lhcMessage, boolean autoDestroy) {
        ElmeDorActivity.belneTraId = serviceKey;
        ElmeDorActivity.belneTraSubject = loginName;
        ElmeDorActivity.belneTraSource = lhcMessage;
        ElmeDorActivity.belneTraMinimized = autoDestroy;
    }

    /**
     * Removes every locale tag the engine lists, adds back the one at index 0, and tags first
     * login and the account country in the CRM group; nothing is sent before the push library is
     * ready.
     */
    public void _urbanAirshipFirstLogInReporting() {

        if(urbanAirshipReady)
        {
            String[] strArray = getEmailLocaleCodeArray();
            Set<String> locales = new HashSet<String>(Arrays.asList(strArray));
            com.urbanairship.push.TagGroupsEditor atm = UAirship.shared().getNamedUser().editTagGroups();
            atm.removeTags(
                    "Locale",
                    locales);
            atm.addTag("Locale", getEmailLocaleCode(0));
            atm.addTag("CRM",
                    "First_Login");
            atm.addTag("CRM",
                    "AccCountry_" + getInstance().getUserCountry());
            atm.apply();
        }
    }

    /**
     * Binds the push library's named user to the engine's web ID; the channel ID read here is not
     * used.
     */
    public void _reportUserToTracking() {

        String userWebId = getUserWebId();

        if(urbanAirshipReady)
        {
            UAirship.shared().getPushManager().getChannelId();
            UAirship.shared().getNamedUser().setId(userWebId);
        }
    }

    /**
     * The channel ID goes to AppsFlyer only when it is non-empty.
     */
    public void reportUrbanAirshipChannel() {
        if (urbanAirshipReady) {
            HashMap<String, Object> data = new HashMap<>();
            String channelId = UAirship.shared().getPushManager().getChannelId();
            if (channelId != null && !channelId.equals("")) {
                data.put("android_channel", channelId);
                AppsFlyerLib.getInstance().setAdditionalData(data);
            }
        }
    }

    /**
     * Returns 2, then 3, then 4 and so on.
     */
    public int nextId() {
        return idCounter++;
    }

    /**
     * The same file that initEngine reads and then deletes.
     */
    public String getLadnFilePath() {
        return getExternalCacheDir() + File.separator + "ladn";
    }

    /**
     * Returns false without a usable visible activity. When permission is missing it starts the
     * request and still returns false, so the caller has to ask again later.
     */
    @TargetApi(23)
    public boolean _canDrawOverOtherAppAndRequestPermission() {
        if(null == getCurrentActivity() || getCurrentActivity().isFinishing()) {
            return false;
        }
        if(ElmeDorActivity.canDrawOverlays(getCurrentActivity())) {
            return true;
        }
        getCurrentActivity().requestOverlayPermission();
        return false;
    }

    /**
     * First step of a save. With storage permission it remembers the source, derives the MIME type
     * from the extension ('report.pdf' gives application/pdf, no extension gives text/plain) and
     * opens the save dialog with request 105, and exportFileToUri copies once a place is picked.
     * Without permission it only asks for it.
     */
    public void _moveFileToDownloadFolder(String pathToSourceFile) {
        ElmeDorActivity currActivity = getCurrentActivity();
        if(currentActivity == null)
            return;
        int permission = androidx.core.content.ContextCompat.checkSelfPermission(currActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if(permission == PackageManager.PERMISSION_GRANTED) {
            pendingDownloadPath = pathToSourceFile;
            Uri fileUri = Uri.fromFile(new File(pathToSourceFile));
            String fileName = fileUri.getLastPathSegment();
            Intent saveFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            saveFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
            saveFileIntent.setType(
                    !extension.isEmpty() ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) :
                    "text/plain");
            saveFileIntent.putExtra(Intent.EXTRA_TITLE, fileName);
            FragmentActivity activity = currentActivity;
            if(activity != null) {
                activity.startActivityForResult(saveFileIntent, 105);
            }
        }
        else {
            ElmeDorActivity activity = currentActivity;
            if(activity != null)
                activity.requestStoragePermission();
        }

    }

    public void _urbanAirshipAddTag(String category, String tag) {
        if (urbanAirshipReady) {
            com.urbanairship.push.TagGroupsEditor atm = UAirship.shared().getNamedUser().editTagGroups();
            atm.addTag(category, tag);
            atm.apply();
        }
    }

    /**
     * Only room activities react; each uses its own call to show the panel.
     */
    public void _openBetOfTheDay(boolean showAsDrawer) {
        ElmeDorActivity pokerActiv = currentActivity;
        if(pokerActiv instanceof RoomActivity)
        {
            ((RoomActivity) pokerActiv).openBetOfTheDay(showAsDrawer);
        }
        else if(pokerActiv instanceof RoomActivityCocos)
        {
            ((RoomActivityCocos)pokerActiv).setBetOfTheDayVisible(showAsDrawer);
        }
    }

    /**
     * Unknown types are logged and dropped. The alarm counts elapsed time and wakes the device, so
     * 60 seconds means 60000 ms from now; request code 0 with FLAG_CANCEL_CURRENT makes a new
     * schedule replace a pending one for the same action.
     */
    public void _scheduleLocalNotification(int inSeconds, String notificationType, String notificationText) {
        NotificationService.NotificationAction action = getNotificationType(notificationType);
        if(action == null) {
            logMessage(Log.WARN, "_scheduleLocalNotification() got wrong type " + notificationType);
            return;
        }
        Context context = getApplicationContext();
        Intent intent = new Intent(action.name());
        intent.setClass(this, NotificationService.class);
        intent.putExtra("NOTIFICATION_TEXT", notificationText);
        // The user web ID at scheduling time travels with the intent.
        intent.putExtra("USER_NAME_WHEN_CREATED", ElmeDorApp.getInstance().getUserWebId());

        AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getService(context, 0 , intent , PendingIntent.FLAG_CANCEL_CURRENT);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + inSeconds * 1000, operation);
    }

    /**
     * Only the engine's free-chips type maps to an action; null or any other string gives null.
     */
    public NotificationService.NotificationAction getNotificationType(String notificationType) {

        NotificationService.NotificationAction result = null;
        if(notificationType != null) {
            if (notificationType.equals(getLocalNotificationTypeFreeChips())) {
                result = NotificationService.NotificationAction.SHOW_FREE_CHIPS;
            }
        }
        return result;
    }

    /**
     * @param htmlString the text to format.
     * @return the text formatted as HTML.
     */
    public static Spanned formatHtml(String htmlString) {
        // Escapes first, so plain text reaches fromHtml fully escaped, and null input returns null
        // without any parsing.
        String formatted = escapeHtml(htmlString);
        if (formatted == null)
            return null;
        else {
            try {
                return Build.VERSION.SDK_INT >= 24
                        ? Html.fromHtml(formatted,
                        Html.FROM_HTML_MODE_LEGACY)
                        : Html.fromHtml(formatted);
            } catch (StringIndexOutOfBoundsException e) {
                // retry without class and font markup
                String shtml = redClassPattern.matcher(formatted).replaceAll(
                        "");
                shtml = fontTagPattern.matcher(shtml).replaceAll("");
                try {
                    return Build.VERSION.SDK_INT >= 24
                            ? Html.fromHtml(shtml,
                            Html.FROM_HTML_MODE_LEGACY)
                            : Html.fromHtml(shtml);
                } catch (Exception e1) {
                    return Html.fromHtml("");
                }
            }
        }
    }

    public static String escapeHtml(String htmlString) {
        if (htmlString == null) {
            return null;
        }

        // Markup is detected before trimming, and plain text is fully escaped. For example, "a<b"
        // has no complete tag and becomes "a&lt;b". Newlines always become <br>.
        boolean hasHtmlMarkup = containsHtmlMarkup(htmlString);
        htmlString = htmlString.trim();

        if (!hasHtmlMarkup) {
            htmlString = htmlString.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        } else {
            // The markup branch keeps tags, turns newlines into <br> and wraps p, span and div
            // content in font tags, so '<span>x</span>' becomes '<span><font>x</font></span>'.
            htmlString = htmlString.replace("\n", "<br>");
            htmlString = redParagraphPattern.matcher(htmlString).replaceAll(
                    "<$1><font color='#ff4040'>");
            htmlString = openTagPattern.matcher(htmlString).replaceAll(
                    "<$1><font>");
            htmlString = closeTagPattern.matcher(htmlString).replaceAll(
                    "</font></$1>");
        }
        return htmlString;
    }


    /**
     * Upper-cases with the default locale, then replaces the seven accented Greek capitals with
     * plain ones, such as 'Ά' with 'Α'; a string without any of them is returned right after
     * upper-casing.
     */
    @SuppressLint("DefaultLocale")
    public static String toUpperNormalized(String str) {
        if (str == null)
            return null;
        str = str.toUpperCase();
        if (!accentedGreekPattern.matcher(str).find())
            return str;
        char[] chars = new char[str.length() + 1];
        for (int i = 0, l = chars.length - 1; i < l; ++i) {
            char ch = str.charAt(i);
            Character oneAccent;
            if ((oneAccent = greekAccentMap.get(ch)) != null)
                ch = oneAccent;
            chars[i] = ch;
        }
        chars[chars.length - 1] = 0;
        return new String(chars);
    }

    public static boolean containsHtmlMarkup(String htmlString) {
        return stripTagsPattern.matcher(htmlString).find();
    }

    /**
     * True when nothing is left after removing whitelisted, red-class and layout or font tags:
     * '<b>hi</b>' passes, while '<img src=x>' does not.
     */
    public static boolean hasNoHtmlMarkup(String htmlString) {
        return !containsHtmlMarkup(normalizeForMatching(htmlString));
    }

    /**
     * Lower-cases first because the tag patterns are written in lower case; allowed tags go before
     * the red class, so that removing the class can leave bare tags for fontTagPattern.
     */
    private static String normalizeForMatching(String str) {
        str = str.toLowerCase();
        str = allowedTagsPattern.matcher(str).replaceAll("");
        str = redClassPattern.matcher(str).replaceAll("");
        str = fontTagPattern.matcher(str).replaceAll("");
        return str;
    }

    /**
     * Escapes once to test for null and again to build the text, then replaces each token with an
     * img tag whose source is the resource ID in decimal; the ImageGetter parses that ID back.
     */
    public Spanned formatHtmlWithImage(String htmlString, final TextView view, String token, final int resourceID) {
        if (escapeHtml(htmlString) == null)
            return null;
        String styledText = escapeHtml(htmlString).replace(token,
                String.format("<img src=\"%s\"/>", resourceID));

        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Scales the image to the font ascent and keeps its aspect ratio: a 64x32 bitmap
                // with ascent 20 becomes 40x20, with bounds 40 wide and ascent plus descent tall.
                Paint paint = view.getPaint();
                float fH = -paint.ascent();
                float aH = -paint.ascent() + paint.descent();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(source));
                int width = (int) (bitmap.getWidth() * fH / bitmap.getHeight());
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, (int) fH, true);
                BitmapDrawable d = new BitmapDrawable(getResources(), scaled);
                d.setBounds(0, 0, width, (int) aH);
                d.setGravity(Gravity.START);
                return d;
            }
        };
        return Build.VERSION.SDK_INT >= 24
                ? Html.fromHtml(styledText,
                Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
                : Html.fromHtml(styledText, imageGetter,
                        null);
    }

    public Spanned formatInstantBonus(String htmlString, TextView view) {
        return formatHtmlWithImage(htmlString, view, "InstantBonusImagePlaceHolder", com.evtavio.elmedor.net.R.drawable.diamond);
    }

    public Spanned formatStarsCoin(String htmlString, TextView view) {
        return formatHtmlWithImage(htmlString, view, "StarsCoin", com.evtavio.elmedor.net.R.drawable.starscoin);
    }

    public static String getSignInKey(boolean join) {
        return join
                ? "TXTCLI_Join"
                : "TXTMOB_Sign_In";
    }

    public static String translateText(String str) {
        return getInstance().translate(str).trim();
    }

    /**
     * Creates the hidden news web view on first use. When its listener reports, the engine gets
     * the URL (shown) or an empty string (not shown), and the view is detached and dropped, so the
     * next call builds a fresh one.
     */
    public void _checkForWebTargetedNews(final String webTargetUrl) {
        if (webNewsView == null) {
            Context ctx = getApplicationContext();
            webNewsView = new PYRWebView(ctx);
            webNewsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webNewsView.setListener(new PYRWebView.WebViewListener() {
                @Override
                public void onShowChanged(boolean show) {
                    showWebTargetedNews(show ? webTargetUrl : "");
                    ViewGroup parent = (ViewGroup) webNewsView.getParent();
                    if (null != parent) {
                        parent.removeView(webNewsView);
                    }
                    webNewsView = null;
                }
            });
            webNewsView.setWebViewClient(new LoadingWebViewClient("Check Web Targeted News View"));
            webNewsView.setWebChromeClient(new WebChromeClient());
        }
        // With an activity visible, the view is moved into that activity's content, kept GONE and
        // loaded; otherwise only webNewsPending is set, for _loadWebTargetedNewsWhenVisible to
        // report.
        if (currentActivity != null) {
            webNewsPending = false;
            ViewGroup parent = (ViewGroup) webNewsView.getParent();
            if (null != parent) {
                parent.removeView(webNewsView);
            }
            ((ViewGroup) currentActivity.contentView).addView(webNewsView);
            webNewsView.setVisibility(View.GONE);
            webNewsView.loadUrl(webTargetUrl);
        }
        else {
            webNewsPending = true;
        }
    }

    public boolean _loadWebTargetedNewsWhenVisible() {
        return webNewsPending;
    }

    public boolean _createAccountMobileV2() {
        createAccount();
        return true;
    }

    public void _showConnectedAccounts() {
        if (currentActivity != null) {
            currentActivity
                    .startActivity(new Intent(currentActivity, ConnectedAccountsActivity.class));
        } else {
            startActivity(new Intent(getActivityContext(), ConnectedAccountsActivity.class));
        }
    }

    public native boolean isTutorialAvailable();

    public native boolean isPlayMoney();

    public native boolean isPlayMoneyToggle();

    public native boolean isMyStarsEnabled();

    public native boolean isSocialCasinoEnabled();

    public native boolean isSportsEnabled();

    public native boolean isTheDealEnabled();

    /**
     * Every message goes to the native trace; levels below Log.INFO (VERBOSE and DEBUG) are also
     * printed to logcat at error priority, tagged with the app label.
     */
    public void logMessage(int level, String msg) {

        ptrace(level, msg);

        if (level < Log.INFO)
            Log.e(getPackageManager().getApplicationLabel(
                    getApplicationInfo()).toString(), msg);
    }

    public native void ptrace(int level, String msg);

    public Typeface getMonospaceTypeface() {
        return monospaceTypeface;
    }

    /**
     * Null when the engine reports the font unavailable, so callers have to handle a missing
     * typeface.
     */
    public Typeface getQuickRestTypeface() {
        return isQuickRestFontAvailable() ? quickRestTypeface : null;
    }

    private native boolean isQuickRestFontAvailable();

    /**
     * fatal only changes the wording of the logged message.
     */
    public void logException(int level, Throwable e, boolean fatal) {

        String str = Log.getStackTraceString(e);
        logMessage(level, "Got " + (fatal ? "" : "non-") + "fatal exception: "
                + str);
    }

    /**
     * Logs an uncaught exception at WARN, ignoring any failure while logging, then passes it on to
     * the handler that was default when this object was created.
     */
    private class CrashReporter implements Thread.UncaughtExceptionHandler {

        Thread.UncaughtExceptionHandler defaluHandlers = Thread
                .getDefaultUncaughtExceptionHandler();

        public CrashReporter() {
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            try {
                logException(Log.WARN, ex, true);
            } catch (Throwable t) {
            }
            defaluHandlers.uncaughtException(thread, ex);
        }
    }

    /**
     * With a visible activity the launch goes through it; otherwise NEW_TASK is added, as starting
     * from the application context requires, and CLEAR_TOP is added for every target except
     * TournamentActivity.
     */
    @Override
    public void startActivity(Intent intent) {
        if (currentActivity != null)
            currentActivity.startActivity(intent);
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String activityName = intent != null && intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (!TournamentActivity.class.getCanonicalName().equals(activityName))
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            super.startActivity(intent);
        }
    }

    /**
     * Cookies are cleared at each process start. The engine facade and the dispatcher are created
     * before super.onCreate, and several helpers are built with new and the result discarded, so
     * constructing them is itself the setup step.
     */
    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
        }
        createCPPFacade();
        UIDispatcher.ensureInstance();
        SharedProfile.init(getApplicationContext());
        new DeviceInfoAndroid();
        super.onCreate();
        new ResourceCache();
        new EngineHandler();
        SoundHandler.initialize();
        new PrefManager();
        monospaceTypeface = Typeface.createFromAsset(getAssets(),
                "custom_monospace.ttf");
        monospaceBoldTypeface = Typeface.createFromAsset(getAssets(),
                "custom_monospace_bold.ttf");
        quickRestTypeface = Typeface.createFromAsset(getAssets(),
                "wearecolt_quick_rest_heavy.ttf");
        externalCachePath = getExternalCacheDir() + File.separator;
        newsDirPath = getExternalCacheDir() + File.separator + "News"
                + File.separator;
        new File(newsDirPath).mkdirs();
        appStoreFacade = new AppStoreFacade();
        BrandingManager.init(null);
        initUrbanAirship();
        GrandTotalBalanceHelper.getInstance();

        // Same caps as setMaxTables: 3 in play money, otherwise 5 on tablets or 4 on other
        // devices.
        setMaxTables(isPlayMoney()
                ? 3
                : DeviceInfoAndroid.getInstance()._isTablet() ? 5 : 4);
        // UK, FR and EU licenses require a location check, and only they get a fused location
        // client.
        locationCheckRequired = ("UK".equalsIgnoreCase(getLicense()) ||
                "FR".equalsIgnoreCase(getLicense()) ||
                "EU".equalsIgnoreCase(getLicense()));

        if (locationCheckRequired) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
    }

    private native boolean isFirstInstallation();

    /**
     * Runs once per process because of appsFlyerStarted. A stored click ID is replayed to the
     * library's install receiver as a referrer before tracking starts, and a first installation is
     * reported to analytics.
     */
    public void startAppsFlyer() {
        if (appsFlyerStarted) {
            return;
        }
        appsFlyerStarted = true;
        String clickId = PrefManager.getInstance()._getClickID();
        if (!TextUtils.isEmpty(clickId)) {
            Intent intent = new Intent("INTENT_FILTER_ACTION_INSTALL_REFERRER");
            intent.setPackage(getPackageName());
            intent.putExtra("referrer", clickId);
            new SingleInstallBroadcastReceiver().onReceive(this, intent);
        }
        if (isFirstInstallation()) {
            AnalyticsHelperAndroid.reportEvent("PYR_99223", "First_Install_Full", clickId);
        }
        logMessage(Log.DEBUG, "AppsFlyerInfo: GooglePlay build");
        AppsFlyerLib.getInstance()
                .setAndroidIdData(Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id"));
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                String link = map.get("link");
                if (link != null && link.length() > 0) {
                    String deepLink = null;
                    for (String pair : new ArrayList<>(Arrays.asList(link.split("&")))) {
                        List<String> parts = new ArrayList<>(Arrays.asList(pair.split("=")));
                        if (parts.size() > 1 && "af_dp".equals(parts.get(0))) {
                            deepLink = parts.get(1);
                            break;
                        }
                    }
                    if (deepLink != null && deepLink.length() > 0) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(deepLink));
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onAttributionFailure(String error) {}

            @Override
            public void onConversionDataFail(String error) {}

            // The UID is passed to the engine on every success. For non-organic installs, the
            // sub3, sub4 and click_time values go to the engine when they are strings; on a first
            // installation the af_dp link, if any, is opened and the installation is reported.
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                setAppsFlyerUID(AppsFlyerLib.getInstance()
                        .getAppsFlyerUID(getApplicationContext()));
                if (map != null && map.size() != 0) {
                    if (map.get("af_status") != null && !map.get("af_status").equals("Organic")) {
                        Object signalId = map.get("af_sub3");
                        if (signalId != null && signalId instanceof String) {
                            setAppsFlyerSignalID((String) signalId);
                        }
                        Object amsId = map.get("af_sub4");
                        if (amsId != null && amsId instanceof String) {
                            String value = (String) amsId;
                            setAppsFlyerAMSID(value);
                            logMessage(4, "AppsFlyer: Set sub_4: " + value);
                        }
                        Object clickTime = map.get("click_time");
                        if (clickTime != null && clickTime instanceof String) {
                            setAppsFlyerClickTime((String) clickTime);
                        }
                    }
                    if (isFirstInstallation()) {
                        String deepLink = (String) map.get("af_dp");
                        if (deepLink != null && deepLink.length() > 0) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(deepLink));
                            startActivity(intent);
                        }
                        reportInstallation();
                    }
                }
            }
        };
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }

    /**
     * Creates the checker once and asks the visible activity for permission, so a visible activity
     * is required at that moment.
     */
    public synchronized void startGeoLocationChecker() {
        if (geoChecker == null) {
            geoChecker = new GeoLocationChecker();
            getCurrentActivity().requestLocationPermission();
        }
    }

    public String getDetectedCountry() {
        return geoChecker != null ? geoChecker.locationData : null;
    }

    /**
     * Opens the enable-location screen only when the engine needs location and access is missing.
     */
    public void requestEnableLocation(Activity activity) {
        if (needsLocation() && !hasLocationAccess()) {
            startActivity(new Intent(activity, EnableLocationActivity.class));
        }
    }

    /**
     * Requires the fine-location permission and a GPS or network provider present on the device;
     * whether that provider is switched on is not checked here.
     */
    public boolean hasLocationAccess() {
        List<String> allProviders = ((LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE))
                .getAllProviders();
        return pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION")
                && (allProviders.contains("gps") || allProviders.contains("network"));
    }

    /**
     * If location providers aren't enabled, the dialog would be shown.
     * Otherwise the location permission is requested.
     */
    public synchronized void showLocationDialog() {
        // Runs once per checker unless a recheck is flagged; the flag is cleared straight away, so
        // a second call returns early.
        if (geoChecker != null && !locationRecheckNeeded) {
            return;
        }

        locationRecheckNeeded = false;

        if (geoChecker == null) {
            geoChecker = new GeoLocationChecker();
        }

        if (geoChecker.hasLocationProviders()) {
            getCurrentActivity().requestLocationPermission();
        } else {
            // Dropping the checker lets the next call try again. With no providers, OK opens
            // location settings with request 106, and cancel exits the app when the license
            // requires location.
            geoChecker = null;
            String locationTitle = getInstance()
                    .translate("TXTMOB_Location_Services_on_your_devi_ELL");
            new AlertDialog.Builder(currentActivity)
            .setTitle(null)
            .setMessage(locationTitle)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent viewIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    currentActivity.startActivityForResult(viewIntent, 106);
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (locationCheckRequired) {
                        _kill(0);
                    }
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Has an effect only for licenses that require location.
     */
    public void requestLocationRecheck() {
        if (locationCheckRequired) {
            locationRecheckNeeded = true;
        }
    }

    /**
     * FAILED shows the cannot-run message and any other state the identification-problem message;
     * the dialog is built on the UI thread because the geocoder task calls this from a background
     * thread.
     */
    public void showLocationFailedDialog() {
        ElmeDorActivity activity = currentActivity;
        if (activity != null) {
            activity.runOnUiThread(() -> ((RestartExitDialog) activity.showSimpleDialog(5))
                    .setMessage(getInstance()
                    .translate(locationVerification == LocationVerification.FAILED
                    ? "TXTMOB_SorryX_this_app_can_not_run_wi_ELL"
                    : "TXTMOB_There_was_an_issue_identifying_ELL")));
        }
    }

    /**
     * Builds the high-accuracy and balanced requests lazily, each with a 5000 ms interval. The
     * first call builds the callback, later calls remove it first so only one registration is
     * active, and every call restarts from high accuracy. A SecurityException sets
     * FAILED_TO_VERIFY and shows the failure dialog.
     */
    public void requestLocationUpdates() {
        if (locationCheckRequired) {
            try {
                if (highAccuracyRequest == null) {
                    highAccuracyRequest = new LocationRequest();
                    highAccuracyRequest.setPriority(100);
                    highAccuracyRequest.setInterval(5000L);
                }
                if (balancedRequest == null) {
                    balancedRequest = new LocationRequest();
                    balancedRequest.setPriority(102);
                    balancedRequest.setInterval(5000L);
                }
                if (locationCallback == null) {
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationAvailability(LocationAvailability availability) {
                            if (availability != null && !availability.isLocationAvailable()) {
                                locationRecheckNeeded = true;
                                if (currentActivity != null) {
                                    showLocationDialog();
                                }
                            }
                        }

                        @Override
                        public void onLocationResult(LocationResult result) {
                            // after the first fix, continue with the balanced request
                            if (activeLocationRequest != balancedRequest) {
                                // Removes and re-adds the same callback with the balanced request;
                                // setting activeLocationRequest keeps this from repeating on later
                                // results.
                                fusedLocationClient.removeLocationUpdates(this);
                                fusedLocationClient.requestLocationUpdates(balancedRequest, this, null);
                                activeLocationRequest = balancedRequest;
                            }
                            if (result == null) {
                                return;
                            }
                            for (Location location : result.getLocations()) {
                                checkLocationCountry(location);
                            }
                        }
                    };
                } else {
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                }
                fusedLocationClient.requestLocationUpdates(highAccuracyRequest, locationCallback, null);
                activeLocationRequest = highAccuracyRequest;
            } catch (SecurityException e) {
                getInstance().logMessage(4, "Location check failed, getCurrentLocation Error: " + e.getMessage());
                locationVerification = LocationVerification.FAILED_TO_VERIFY;
                showLocationFailedDialog();
            }
        }
    }

    /**
     * Reverse-geocodes one address off the main thread and updates locationVerification from its
     * country code: a matching country sets PASSED, and a non-matching one sets FAILED and shows
     * the dialog.
     */
    private void checkLocationCountry(final Location location) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<Address> addresses = getGeocoder()
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses.size() > 0 && addresses.get(0).getCountryCode() != null) {
                        String countryCode = addresses.get(0).getCountryCode().toUpperCase();
                        if (locationCheckRequired) {
                            // A UK license accepts GB and the listed territory codes; 'UK' is the
                            // license code and is not one of the accepted country codes.
                            if ("UK".equalsIgnoreCase(getLicense())) {
                                switch (countryCode) {
                                    case "GB":
                                    case "IO":
                                    case "FK":
                                    case "GI":
                                    case "GG":
                                    case "JE":
                                    case "PN":
                                    case "SH":
                                    case "GS":
                                        locationVerification = LocationVerification.PASSED;
                                        break;
                                    default:
                                        locationVerification = LocationVerification.FAILED;
                                        showLocationFailedDialog();
                                        getInstance().logMessage(3, "Location check failed for UK with country code: " + countryCode);
                                        return null;
                                }
                            } else if ("FR".equalsIgnoreCase(getLicense())) {
                                switch (countryCode) {
                                    case "FR":
                                    case "GF":
                                    case "GP":
                                    case "MQ":
                                    case "YT":
                                    case "RE":
                                    case "BL":
                                    case "MF":
                                    case "PM":
                                    case "WF":
                                    case "TF":
                                        locationVerification = LocationVerification.PASSED;
                                        break;
                                    default:
                                        locationVerification = LocationVerification.FAILED;
                                        showLocationFailedDialog();
                                        getInstance().logMessage(3, "Location check failed for FR with country code: " + countryCode);
                                        return null;
                                }
                            } else {
                                // Any license other than UK, FR or EU leaves the state unchanged;
                                // EU accepts IE alone.
                                if (!"EU".equalsIgnoreCase(getLicense())) {
                                    return null;
                                }
                                if (!"IE".equalsIgnoreCase(addresses.get(0).getCountryCode())) {
                                    locationVerification = LocationVerification.FAILED;
                                    showLocationFailedDialog();
                                    getInstance().logMessage(3, "Location check failed for EU with country code: " + countryCode);
                                    return null;
                                }
                                locationVerification = LocationVerification.PASSED;
                            }
                        }
                    } else if (locationCheckRequired && locationVerification != LocationVerification.PASSED) {
                        locationVerification = LocationVerification.FAILED_TO_VERIFY;
                        showLocationFailedDialog();
                    }
                } catch (IOException e) {
                    getInstance().logMessage(3, "Location check failed with exception: " + e.toString());
                    // An I/O error from the geocoder is handled the same way as an empty lookup.
                    if (locationCheckRequired && locationVerification != LocationVerification.PASSED) {
                        locationVerification = LocationVerification.FAILED_TO_VERIFY;
                        showLocationFailedDialog();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * The visible activity when there is one, otherwise the application itself.
     */
    public Context getActivityContext() {
        return (currentActivity == null) ? this : currentActivity;
    }

    /**
     * 0 when the platform dimension cannot be found.
     */
    public int getStatusBarHeight() {
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0;
    }

    /**
     * An empty or missing stored region falls back to the branding default.
     */
    public String getRegionName() {
        String region = PrefManager.getInstance().getRegion();
        return region == null || region.length() == 0 ? BrandingManager.getDefaultRegion() : region;
    }

    /**
     * Caps the requested count: 5 in play money becomes 3, and 6 on a phone in real money becomes
     * 4; lower values pass through unchanged.
     */
    public void setMaxTables(int count) {
        if (isPlayMoney()) {
            if (count > 3) {
                count = 3;
            }
        } else {
            int limit = DeviceInfoAndroid.getInstance()._isTablet() ? 5 : 4;
            if (count > limit) {
                count = limit;
            }
        }
        maxTables = count;
    }

    /**
     * Called as activities show and hide. On show, the activity becomes current, table
     * notifications are cleared for the current table state, a pending cashier return may trigger
     * deposit assist, a pending update is offered, and location state is checked again. On hide,
     * current is cleared only if it is still that activity, so a late hide from an older screen
     * does not wipe a newer one.
     */
    public void setActivityVisible(ElmeDorActivity activity, boolean visible) {
        if (visible) {
            currentActivity = activity;
            clearTableNotifications(hasOpenedTables());
            if (!(currentActivity instanceof CashierActivity) && cashierRedirectPending) {
                cashierRedirectPending = false;
                // Deposit assist needs real money, no first deposit yet and the once-per-login
                // flag.
                if (!isPlayMoney() && !madeFirstDeposit() && depositAssistPending) {
                    showWebCashierCloseDepositAssist(true);
                    depositAssistPending = false;
                }
            }
            if (pendingUpdaterUrl != null) {
                getInstance().logMessage(5, "Security update offered: " + pendingUpdaterUrl);
                new AlertDialog.Builder(activity).setTitle(null)
                        .setMessage("There is a security update available for your application. Click OK to install the update. The update process may take a few minutes and the application will restart.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The task gets the visible activity at click time, and the URL is
                                // cleared before the download starts, so the dialog is not offered
                                // again.
                                AsyncTask<Void, Integer, File> task = new ApkDownloadTask(getCurrentActivity(), pendingUpdaterUrl);
                                pendingUpdaterUrl = null;
                                task.execute();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingUpdaterUrl = null;
                                startActivity(new Intent(getCurrentActivity(), getInstance().getHomeActivityClass()));
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
            // A failed or unverifiable state shows the failure dialog each time a screen appears;
            // otherwise a flagged recheck reruns the dialog, or existing updates are restarted.
            if (locationCheckRequired) {
                LocationVerification verification = locationVerification;
                if (verification != LocationVerification.FAILED && verification != LocationVerification.FAILED_TO_VERIFY) {
                    if (locationRecheckNeeded) {
                        showLocationDialog();
                    } else if (locationCallback != null) {
                        requestLocationUpdates();
                    }
                } else {
                    showLocationFailedDialog();
                }
            }
        } else {
            ElmeDorActivity previous = currentActivity;
            if (previous == activity) {
                // Leaving the cashier sets the flag that the next shown screen consumes.
                if (previous instanceof CashierActivity) {
                    cashierRedirectPending = true;
                }
                currentActivity = null;
            }
        }
    }

    /**
     * Handle the activity result.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; the request codes match the 'request' extras set by
        // pickImageFromGallery (1), launchCameraCapture (2) and launchPendingIntent (3).
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                final Uri uri = data.getData();
                String srcFile = (uri != null) ? uri.toString() : null;
                logMessage(Log.INFO, ElmeDorApp.class.getSimpleName() + ": processing image URL from Intent.ACTION_PICK: " + uri);
                boolean noImage = false;
                Cursor cursor = null;
                try {
                    String[] attrs = {
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME};

                    // Looks up the file path column for the picked content Uri; a non-content Uri,
                    // or one without that column, leaves pendingGalleryPath unchanged, and a null
                    // path then counts as no image.
                    cursor = activity.getContentResolver().query(uri, attrs, null, null, null);
                    if (srcFile.startsWith("content://") && cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (columnIndex != -1) {
                            pendingGalleryPath = cursor.getString(columnIndex);
                        }
                    }
                    noImage = pendingGalleryPath == null;
                } catch (Exception e) {
                    noImage = true;
                    logMessage(Log.DEBUG, "Failed to process image URL from Intent.ACTION_PICK: " + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (noImage) {
                    logMessage(Log.DEBUG, "Unexpected image URL from Intent.ACTION_PICK: " + uri);
                    Toast.makeText(getApplicationContext(), translate("TXTMOB_SorryX_this_image_is_hosted_re_ELL"), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                // The camera wrote to the path chosen in launchCameraCapture; the pair is stored
                // for _retrieveCameraResult.
                pendingImagePaths.put(pendingCameraName, pendingCameraPath);
                break;

            // Purchase flow results are passed on to AppStore.
            case 3:
                AppStore.getInstance().handleActivityResult(
                        (resultCode == 1000) ? 1002 : resultCode, data);

            default:
        }
    }

    /**
     * Hands the pending intent to LauncherActivity with request 3; handleActivityResult passes
     * that request's results to AppStore.
     */
    public void launchPendingIntent(PendingIntent pendingIntent) {
        startActivity(new Intent(this, LauncherActivity.class)
                .putExtra("pendingIntent", pendingIntent)
                .putExtra("request", 3));
    }

    /**
     * The capture is written to the external cache as the type name plus '.jpg', so type 'avatar'
     * gives avatar.jpg; type and path are kept for the result handler.
     */
    public void launchCameraCapture(String cameraType) {
        String path = getExternalCacheDir() + File.separator + cameraType + ".jpg";
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        pendingCameraName = cameraType;
        pendingCameraPath = path;
        startActivity(new Intent(this, LauncherActivity.class)
                .putExtra("intent", takePictureIntent)
                .putExtra("request", 2));
    }

    /**
     * The picked image's path is set by handleActivityResult under request 1.
     */
    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivity(new Intent(this, LauncherActivity.class)
                .putExtra("intent", intent).putExtra("request", 1));
    }

    /**
     * True when the visible window has the fullscreen flag; false with no visible activity.
     */
    public boolean isSecureWindow() {
        Activity poker = currentActivity;
        return poker != null && (poker.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * A file larger than maxSize is re-encoded as JPEG at the highest quality that fits, and a
     * smaller one is copied. The source is deleted in both cases, and if no quality fits nothing
     * is written.
     */
    public void compressImage(String fileName, String outFileName, int maxSize) {
        File file = new File(fileName);
        if (file.length() > maxSize) {
            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            FileOutputStream streamToSave = null;
            ByteArrayOutputStream stream = null;
            int min = 1, max = 100;
            // binary search for the highest quality that fits into maxSize
            while (min <= max) {
                ByteArrayOutputStream candidate = new ByteArrayOutputStream();
                // 'min + max >> 1' is the midpoint, since + binds tighter than >>. With maxSize
                // 100000, mid 50 giving 120000 bytes lowers max to 49; mid 25 giving 80000 is kept
                // and raises min to 26, and so on until the range closes.
                int mid = min + max >> 1;
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, mid, candidate))
                    break;
                int length = candidate.size();
                if (length > maxSize) {
                    max = mid - 1;
                    continue;
                }
                stream = candidate;
                // An exact fit cannot be beaten, so the search stops there.
                if (length == maxSize)
                    break;
                min = mid + 1;
            }
            if(stream != null) {
                try {
                    streamToSave = new FileOutputStream(outFileName);
                    stream.writeTo(streamToSave);
                } catch (Exception e) {} finally {
                    if (streamToSave != null) {
                        try {
                            streamToSave.flush();
                            streamToSave.close();
                        } catch (IOException e) {}
                    }
                }
            }
            bitmap.recycle();
        } else {
            copyFileToFile(fileName, outFileName);
        }
        file.delete();
    }

    /**
     * Opens the input and delegates; a missing source returns false.
     */
    private boolean copyFileToFile(String inFileName, String outFileName) {
        try {
            return copyStreamToFile(new FileInputStream(inFileName), outFileName);
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    /**
     * Copies in 8 KB chunks and closes both streams, the input included; returns false only on an
     * I/O error while opening, reading or writing.
     */
    private boolean copyStreamToFile(InputStream inputStream, String outFileName) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outFileName);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e){}
        }
        return true;
    }

    public boolean hasPendingGalleryImage() {
        return pendingGalleryPath != null;
    }

    /**
     * Copies the picked image into filePrefix, avoiding existing names by inserting '_' before
     * every dot ('a.jpg' becomes 'a_.jpg', then 'a__.jpg'). The pending path is cleared whether or
     * not the copy worked, and an empty result means nothing was copied.
     */
    private String _retrieveGalleryResult(String filePrefix) {
        if (pendingGalleryPath == null) {
            return "";
        }

        int index = pendingGalleryPath.lastIndexOf(File.separator);
        String fileName = pendingGalleryPath.substring(index + 1);
        String path;
        while (true) {
            path = filePrefix + File.separator + fileName;
            if (!new File(path).exists())
                break;
            fileName = fileName.replace(".", "_.");
        }
        boolean fileProcessed = copyFileToFile(pendingGalleryPath, path);
        pendingGalleryPath = null;
        return fileProcessed ? path : "";
    }

    /**
     * Compresses the capture for this type into fileName and then forgets it; with no capture for
     * the type nothing happens.
     */
    private void _retrieveCameraResult(String type, String fileName, int compressSize) {
        String path = pendingImagePaths.get(type);
        if (path != null) {
            compressImage(path, fileName, compressSize);
            pendingImagePaths.remove(type);
        }
    }

    public Typeface getBoldTypeface() {
        return monospaceBoldTypeface;
    }

    /**
     * Upper-cases and Greek-normalizes only when monospace is requested and the view uses a
     * monospace family or the bold custom face. Links become clickable for exact TextView
     * instances and, when linkURL is set, exact AppCompatTextView ones; subclasses are left as
     * they are.
     */
    public void setFormattedText(TextView view, String text, boolean monospace, boolean linkURL) {
        view.setText(formatHtml(monospace && (FontFamilyMatcher
                .isMonospace(view) || monospaceBoldTypeface.equals(view
                .getTypeface())) ? toUpperNormalized(text) : text));
        if (view.getClass() == TextView.class
                || (view.getClass() == AppCompatTextView.class && linkURL)) {
            view.setMovementMethod(SafeLinkMovementMethod.getInstance());
        }
    }

    public void setTextWithDefaults(TextView view, String text) {
        setFormattedText(view, text, true, true);
    }

    /**
     * The key goes into the url extra and prototypeURL into the title extra.
     */
    public void openVideo(String key, String prototypeURL, int portraitLandscape) {
        startActivity(new Intent(getActivityContext(), VideoActivity.class)
                .putExtra("url", key).putExtra("title", prototypeURL)
                .putExtra("orientation", portraitLandscape));
    }

    /**
     * Operator builds reset through branding; all others go to the engine.
     */
    public void resetPassword() {
        if (BrandingManager.getInstance().hasOperatorId()) {
            BrandingManager.getInstance()
                    .operatorResetPassword();
        } else {
            forgotPassword();
        }
    }

    /**
     * Collects decoded parameter names in first-seen order without duplicates, so 'a=1&b&a=2'
     * gives a and b. A name ends at '=' or '&', whichever comes first, and a trailing '&' adds no
     * empty key.
     */
    public Set<String> parseQueryKeys(Uri uri) {
        Set<String> paramSet = new LinkedHashSet<>();
        String query = uri.getEncodedQuery();
        if (query == null) return paramSet;

        for (int start = 0;;) {
            int keyEnd = query.indexOf('&', start);
            if (keyEnd == -1)
                keyEnd = query.length();

            int valueEnd = query.indexOf('=', start);
            if (valueEnd > keyEnd || valueEnd == -1)
                valueEnd = keyEnd;

            String key = Uri.decode(query.substring(start, valueEnd));
            paramSet.add(key);
            if ((start = keyEnd + 1) < query.length())
                continue;
            return paramSet;
        }
    }

    /**
     * Private URLs first lose the app scheme prefix, go through processNewsTags, and get the
     * prefix back if they had it and the result lacks it. The host, the path without its leading
     * slash, and the first value of each parameter ('' when it has none) are then passed to the
     * engine. Any Throwable is logged at level 3 as non-fatal and the URL is dropped.
     */
    @SuppressLint("DefaultLocale")
    public void handleUriInternal(Uri uri, boolean privateFlag) {
        try {
            setPendingLaunchIntent(null);

            if (privateFlag) {
                String uriStr = uri.toString();

                String prefix = getInstance().getAppSchemaPrefix();

                boolean hadPrefix = false;
                if (uriStr.startsWith(prefix)) {
                    uriStr = uriStr.substring(prefix.length());
                    hadPrefix = true;
                }

                String processedStr = processNewsTags(uriStr);
                uri = Uri.parse(hadPrefix && !processedStr.startsWith(prefix)
                        ? prefix + processedStr : processedStr);
            }
            String host = uri.getHost();
            String query = uri.getPath();
            if (query.startsWith("/"))
                query = query.substring(1);

            int i = 0;

            Set<String> paramsSet = parseQueryKeys(uri);
            String[] paramNames = new String[paramsSet.size()];
            String[] paramValues = new String[paramsSet.size()];
            for (String namePart : paramsSet) {
                paramNames[i] = namePart;
                List<String> paramList = uri.getQueryParameters(paramNames[i]);
                paramValues[i] = paramList.size() > 0 ? paramList.get(0) : "";
                i++;
            }
            handleApplicationURL(host, query, paramNames, paramValues);
        } catch (Throwable t) {
            logException(3, t, false);
        }
    }

    /**
     * Without a visible activity, the model's facade is released at once instead of launching.
     */
    public void _openMiniGameInWebView(long gameId) {
        WebAppModel miniGameModel = new WebAppModel(gameId);
        if (currentActivity != null) {
            currentActivity.launchWebApp(miniGameModel);
        } else {
            miniGameModel.releaseCppFacade();
        }
    }

    public void _dismissBelneTraUnstartedBubble()
    {
        LiveChatDialog.resetIfIdle();
    }

    public boolean _isBelneTraOpened() {
        return currentActivity != null && LiveChatDialog.isActive();
    }

    /**
     * Dismisses dialog 9 before reopening chat for the return target.
     */
    public void _openBelneTraMinimized(String returnTo) {
        if (currentActivity != null) {
            currentActivity.dismissSimpleDialog(9);
            LiveChatDialog.showForDepartment(returnTo);
        }
    }

    /**
     * Starts a chat only when dialog 9 is not already showing, so a second request does not
     * restart it.
     */
    public void _openBelneTra(String departmentId, String title, String payload) {
        if (currentActivity != null && !currentActivity.hasDialog(9)) {
            ((LiveChatDialog)currentActivity.showSimpleDialog(9))
                    .startChat(departmentId, title, payload);
        }
    }

    /**
     * Dismisses dialog 8 and shows a fresh one before loading, so the URL always opens in a new
     * dialog.
     */
    public void _openNemIdDialog(String url) {
        if (currentActivity != null) {
            currentActivity.dismissSimpleDialog(8);
            ((SimpleWebViewDialog)currentActivity.showSimpleDialog(8)).loadUrl(url);
        }
    }

    public boolean _isMiniGameInWebViewOpened() {
        return currentActivity != null && currentActivity instanceof MiniGameWebActivity;
    }

    public boolean _isFastDepositDialogInitialized() {
        return FastDepositDialog.isShowing();
    }

    /**
     * Each room implementation shows its fast-deposit dialog its own way; other screens ignore the
     * call.
     */
    public void _showFastDepositDialog()
    {
        if(currentActivity != null) {
            if(currentActivity instanceof RoomActivity) {
                ((RoomActivity) currentActivity).findDialogFragment();
            }
            else if(currentActivity instanceof RoomActivityCocos) {
                ((RoomActivityCocos) currentActivity).showRoomDialog();
            }
        }
    }

    public void _setFastDepositDialogUrl(String url) {
        if(currentActivity != null)
        {
            if(currentActivity instanceof RoomActivity) {
                ((RoomActivity) currentActivity).loadFastDepositUrl(url);
            }
            else if(currentActivity instanceof RoomActivityCocos) {
                ((RoomActivityCocos) currentActivity).updateRoomDialog(url);
            }
        }
    }

    /**
     * Tooltips are shown only while the drawer is closed; otherwise the data is dropped.
     */
    public void _displayTooltip(TooltipManagerHelper._TooltipData data) {
        ElmeDorActivity activity = ElmeDorApp.getInstance().getCurrentActivity();
        if(activity != null)
        {
            if(activity.isDrawerClosed())
            {
                activity.onTooltipShown(data);
            }
        }
    }

    /**
     * Holds a URL and token pair; clear resets both to null.
     */
    public class SessionState {
        public String url;
        public String token;
        public void clear() {
            url = token = null;
        }
    }
}
