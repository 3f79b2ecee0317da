package com.evtavio.elmedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evtavio.elmedor.room.TableEngine.engineCalls;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.WebAppModel;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.LoginFullscreenActivity;
import com.evtavio.elmedor.v2.WebAppWizardLandscapeActivity;
import com.evtavio.elmedor.v2.WebAppWizardPortraitActivity;

import java.lang.reflect.Field;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Mini games and web apps the engine opens in a web view, and their closing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi",
        shadows = {MiniGameJobTest.EngineWebApp.class})
public class MiniGameJobTest {

    /** The engine's description of the web app behind a model handle. */
    @Implements(WebAppModel.class)
    public static class EngineWebApp {
        /**
         * Static values read by every native call, whatever the handle; tests set them before the
         * engine opens a game.
         */
        static String url;
        static boolean wizard, portrait, popup, orientationFree;

        @Implementation
        protected String getURLNative(long handle) {
            return url;
        }

        @Implementation
        protected String getWebCacheNameNative(long handle) {
            // An empty cache name for every handle.
            return "";
        }

        @Implementation
        protected boolean isWizardPageNative(long handle) {
            return wizard;
        }

        @Implementation
        protected boolean isPortraitNative(long handle) {
            return portrait;
        }

        @Implementation
        protected boolean isPopupPageNative(long handle) {
            return popup;
        }

        @Implementation
        protected boolean dontForceOrientation(long handle) {
            return orientationFree;
        }
    }

    @Before
    public void engineConnectedOverAScreen() {
        // Static flags carry over between tests, so each test starts from a plain landscape game
        // with this URL.
        EngineWebApp.url = "https://games.test/spin?g=42";
        EngineWebApp.wizard = EngineWebApp.portrait = EngineWebApp.popup = EngineWebApp.orientationFree = false;
        ElmeDorApp.getInstance().startSessionTimers();
        Robolectric.buildActivity(LoginFullscreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent engineOpensMiniGame(long handle) throws Exception {
        engineCalls(ElmeDorApp.getInstance(), "_openMiniGameInWebView", handle);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void miniGameOpensOnItsUrlAndClosesWhenTheEngineSaysSo() throws Exception {
        Intent started = engineOpensMiniGame(42);
        assertEquals(MiniGameWebLandscapeActivity.class.getName(), started.getComponent().getClassName());
        // The engine's handle reaches the screen as the MODEL_CPP_FACADE extra, 42 here.
        assertEquals(42, started.getLongExtra("MODEL_CPP_FACADE", 0));
        MiniGameWebActivity game = Robolectric.buildActivity(MiniGameWebLandscapeActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) ((ViewGroup) game.findViewById(R.id.webview)).getChildAt(0);
        assertEquals("https://games.test/spin?g=42", shadowOf(page).getLastLoadedUrl());
        assertTrue((Boolean) engineCalls(ElmeDorApp.getInstance(), "_isMiniGameInWebViewOpened"));

        // container is private, so the engine's _onClose on it is reached by reflection.
        Field container = MiniGameWebActivity.class.getDeclaredField("container");
        container.setAccessible(true);
        // The engine's close call alone must finish the activity, with no user action.
        engineCalls(container.get(game), "_onClose");
        assertTrue(game.isFinishing());
    }

    @Test
    public void theModelsFlagsPickTheScreen() throws Exception {
        // The flags accumulate in order: wizard landscape, wizard portrait, plain portrait, then
        // portrait plus popup, which picks the dialog screen.
        EngineWebApp.wizard = true;
        assertEquals(WebAppWizardLandscapeActivity.class.getName(), engineOpensMiniGame(1).getComponent().getClassName());
        EngineWebApp.portrait = true;
        assertEquals(WebAppWizardPortraitActivity.class.getName(), engineOpensMiniGame(2).getComponent().getClassName());
        EngineWebApp.wizard = false;
        assertEquals(MiniGameWebPortraitActivity.class.getName(), engineOpensMiniGame(3).getComponent().getClassName());
        EngineWebApp.popup = true;
        assertEquals(MiniGameWebDialog.class.getName(), engineOpensMiniGame(4).getComponent().getClassName());
    }
}
