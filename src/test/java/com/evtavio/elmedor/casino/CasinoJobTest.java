package com.evtavio.elmedor.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.WebActivity;
import com.evtavio.elmedor.net.R;

import java.lang.reflect.Method;
import java.time.Duration;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The casino: the engine starts it, the web lobby, a game over the casino engine, the milestone counter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class CasinoJobTest {

    /**
     * Runs before each test so every test starts with the app's session timers running.
     */
    @Before
    public void engineConnected() {
        ElmeDorApp.getInstance().startSessionTimers();
    }

    /** Calls an engine entry point (a Java method the native core calls) as JNI does. */
    static Object engineCalls(Class<?> type, Object target, String name, Object... args) throws Exception {
        // Only methods declared on type itself are searched, and the first one with the same name
        // and argument count wins, so overloads with equal counts are not told apart.
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Entry points may be private, so access is forced before the call.
                m.setAccessible(true);
                Object result = m.invoke(target, args);
                // Runs what the call posted to the main looper, so the caller's asserts see its
                // effects.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object casinoEngine() throws Exception {
        // Reached by name through reflection; getInstance is static, so it is invoked with a null
        // target.
        Class<?> engine = Class.forName("com.evtavio.casino.CasinoEngine");
        return engine.getMethod("getInstance").invoke(null);
    }

    private static Intent nextStarted() {
        // Each call takes one recorded start off the queue and returns null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WebView webViewIn(ViewGroup frame) {
        // Looks only at direct children and returns the first WebView.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof WebView) return (WebView) frame.getChildAt(i);
        }
        throw new AssertionError("no web view in " + frame);
    }

    @Test
    public void lobbyLoadsTheEnginesUrlAndTheEngineOpensAndClosesAGame() throws Exception {
        // _start is static, hence the null target.
        engineCalls(CasinoLibManager.class, null, "_start", 2, 1, 1);
        CasinoLibManager manager = CasinoLibManager.getInstance();
        engineCalls(CasinoLibManager.class, manager, "_startLobby");
        Intent lobbyIntent = nextStarted();
        assertEquals(CasinoLobbyActivity.class.getName(), lobbyIntent.getComponent().getClassName());
        ActivityController<CasinoLobbyActivity> lobbyScreen = Robolectric.buildActivity(CasinoLobbyActivity.class, lobbyIntent).setup();
        CasinoLobbyActivity lobby = lobbyScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView lobbyPage = webViewIn((ViewGroup) lobby.findViewById(R.id.content_frame));

        Object engine = casinoEngine();
        engineCalls(engine.getClass(), engine, "_onWebLobbyURLReady", 0, "https://casino.test/lobby?b=2");
        // The engine's URL already has a query, so the extra parameters are appended with "&".
        assertEquals("https://casino.test/lobby?b=2&tablet=false&lgon=0", shadowOf(lobbyPage).getLastLoadedUrl());
        // The page is ready: the loading movie goes.
        shadowOf(lobbyPage).getWebViewClient().onPageFinished(lobbyPage, "https://casino.test/lobby?b=2");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lobby.getSupportFragmentManager().findFragmentByTag("loading_movie_fragment"));

        // The engine reports the game the player picked in the lobby; the game screen opens over it.
        engineCalls(engine.getClass(), engine, "_onGameClosed", 7);
        Intent gameIntent = nextStarted();
        assertEquals(CasinoGameActivity.class.getName(), gameIntent.getComponent().getClassName());
        assertEquals(7, gameIntent.getIntExtra("game", 0));
        // The lobby is paused and stopped so the game screen is in front, as after a real switch.
        lobbyScreen.pause().stop();
        CasinoGameActivity game = Robolectric.buildActivity(CasinoGameActivity.class, gameIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        engineCalls(engine.getClass(), engine, "_onGameContainerURLReady", 7, "https://games.test/7?s=1");
        WebView gamePage = webViewIn((ViewGroup) game.findViewById(R.id.content_frame));
        // The game URL gets "&im=landscape" appended to the engine's URL.
        assertEquals("https://games.test/7?s=1&im=landscape", shadowOf(gamePage).getLastLoadedUrl());
        engineCalls(engine.getClass(), engine, "_onGameLoaded", 7);

        // The milestone hands counter shows the engine's count.
        engineCalls(CasinoLibManager.class, manager, "_onMilestoneHandCounterUpdated", 12L);
        TextView counter = game.findViewById(R.id.milestone_hands_counter_text);
        assertEquals("12", counter.getText().toString());
        assertEquals(View.VISIBLE, game.findViewById(R.id.milestone_hands_counter).getVisibility());

        // A link the game opens goes to a web screen.
        engineCalls(engine.getClass(), engine, "_onOpenUrl", "https://help.test/rules");
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());

        engineCalls(engine.getClass(), engine, "_onGameClosed", 7);
        // Advances the clock 500 ms so delayed work from the close runs; a plain idle only runs
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(game.isFinishing());
        assertFalse(manager.hasCurrentGame());
    }

    @Test
    public void vegasPathOpensTheVegasLobby() throws Exception {
        engineCalls(CasinoLibManager.class, null, "_start", 2, 1, 1);
        engineCalls(ElmeDorApp.class, ElmeDorApp.getInstance(), "_openCasinoLobby", "vegas");
        assertEquals(VegasLobbyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
