package com.evtavio.elmedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Web screens the engine opens by hint, the web cashier and its card scan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class WebScreensJobTest {

    @Before
    public void engineConnected() {
        // Session timers run before any screen opens, as they would once the engine is connected.
        ElmeDorApp.getInstance().startSessionTimers();
        // The cache is cleared before each test as well as after, so no test starts with a page
        // left by another test class.
        forgetCachedPages();
    }

    /** Pages are kept by hint for the process's life; each test starts with a fresh process's cache. */
    @After
    public void forgetCachedPages() {
        // hintViews is static and lives as long as the process, so a hint would otherwise get back
        // a web view made by an earlier test.
        WebFragment.hintViews.clear();
    }

    /** The engine asks for a web page by hint; returns the started screen, created, with its web view. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends WebActivity> openByHint(String url, String hint) throws Exception {
        // This call only starts an intent. The screen class is read back from that intent, so the
        // test checks the class the hint picked rather than one it names itself.
        ElmeDorApp.getInstance()._startWebActivity(url, "Title", hint, false, 1, false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The cast holds only while every hint opens a WebActivity or one of its subclasses.
        Class<? extends WebActivity> type = (Class<? extends WebActivity>) Class.forName(started.getComponent().getClassName());
        // Only create() is run here; each caller moves the screen through start and resume itself.
        return Robolectric.buildActivity(type, started).create();
    }

    private static WebView webViewOf(Activity activity) {
        // This throws if the layout has no WebFragment with the id webfragment.
        return ((WebFragment) ((WebActivity) activity).getSupportFragmentManager().findFragmentById(R.id.webfragment)).webView;
    }

    @Test
    public void eachHintOpensItsScreenOnTheUrl() throws Exception {
        // An unknown hint falls back to the plain WebActivity, and "mc_responsible" opens the
        // dialog-style screen.
        Object[][] screens = {
                {"cashier", CashierActivity.class}, {"freemium", FreemiumActivity.class}, {"ice", IceActivity.class},
                {"chat", ChatActivity.class}, {"iceleaderboards", IceLeaderBoardsActivity.class},
                {"vipstore", VipStoreActivity.class}, {"stars_rewards_bonus", StarsRewardsBonusActivity.class},
                {"asia_gaming", AsiaGamingActivity.class}, {"web_login", WebLoginActivity.class},
                {"web_signup", WebSignupActivity.class}, {"connected_accounts", ConnectedAccountsWebActivity.class},
                {"mc_responsible", DialogWebActivity.class}, {"no_such_hint", WebActivity.class}};
        for (Object[] screen : screens) {
            String url = "https://web.test/" + screen[0];
            ActivityController<? extends WebActivity> controller = openByHint(url, (String) screen[0]);
            // The hint is the failure message, so a failing row names itself.
            assertEquals(screen[0].toString(), screen[1], controller.get().getClass());
            assertEquals(screen[0].toString(), url, shadowOf(webViewOf(controller.get())).getLastLoadedUrl());
            // Each screen is destroyed before the next row opens, so no row sees another row's
            // screen.
            controller.start().resume().pause().stop().destroy();
        }
    }

    @Test
    public void cashierShowsTheLoadingMovieUntilThePageSaysLoadedAndLeavesOnCommand() throws Exception {
        ActivityController<? extends WebActivity> controller = openByHint("https://cashier.test/deposit", "cashier");
        WebView web = webViewOf(controller.get());
        assertEquals("https://cashier.test/deposit", shadowOf(web).getLastLoadedUrl());
        controller.start().resume().visible();
        // Work posted while the screen resumes runs here; only after that is the loading view in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(web.findViewById(R.id.marketing_msg));

        WebViewClient page = shadowOf(web).getWebViewClient();
        page.shouldOverrideUrlLoading(web, "elmedor://cashier/loading_off");
        assertNull(web.findViewById(R.id.marketing_msg));
        page.shouldOverrideUrlLoading(web, "elmedor://cashier/leave");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cashierCardScanPutsTheScannedNumberIntoThePage() throws Exception {
        ActivityController<? extends WebActivity> controller = openByHint("https://cashier.test/deposit", "cashier");
        Activity activity = controller.start().resume().visible().get();
        WebView web = webViewOf(activity);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "elmedor://cashier/start_card_io");

        // The user allows the camera.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Camera permission is granted in the app before the result is delivered, so a permission
        // check made inside the callback also sees it allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // Expiry is 0/0 and the other fields are null; only the number reaches the page.
        Intent scanned = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 0, 0, null, null, null));
        shadowOf(activity).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO, scanned);
        // The number is handed to the page as a JavaScript call loaded as a URL.
        assertEquals("javascript:setCreditCardNumber(\"4111111111111111\")", shadowOf(web).getLastLoadedUrl());
    }
}
