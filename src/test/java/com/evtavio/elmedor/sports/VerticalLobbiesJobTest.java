package com.evtavio.elmedor.sports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dfs.DFSLibManager;
import com.evtavio.elmedor.dfs.DFSLobbyActivity;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.socialcasino.SocialCasinoLibManager;
import com.evtavio.elmedor.socialcasino.SocialCasinoLobbyActivity;

import java.lang.reflect.Method;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sports, DFS and social casino lobbies: the page their LibManager resolves, and script run in it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class VerticalLobbiesJobTest {

    @Before
    public void engineConnected() {
        // Runs before each job, so the engine callbacks below find a started session.
        ElmeDorApp.getInstance().startSessionTimers();
    }

    /** Calls an engine entry point (a Java method the native core calls) as JNI does. */
    static void engineCalls(Object target, String name, Object... args) throws Exception {
        // Only the target's own class is searched, not its superclasses, so the callback must be
        // declared on the runtime class.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(target, args);
                // Work the callback posts runs before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The engine opens a lobby; returns its page once the screen is up. */
    private static WebView openLobby(String callback, Class<? extends Activity> expected, Object... args) throws Exception {
        engineCalls(ElmeDorApp.getInstance(), callback, args);
        // The lobby start is only recorded; it must name the expected screen before that screen is
        // built from the same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity lobby = Robolectric.buildActivity(expected, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is taken to be the first child of content_frame.
        return (WebView) ((ViewGroup) lobby.findViewById(R.id.content_frame)).getChildAt(0);
    }

    @Test
    public void sportsLobbyLoadsTheResolvedUrlOnTheSportsHashAndRunsScriptOnceLoaded() throws Exception {
        WebView page = openLobby("_openSportsLobby", SportsLobbyActivity.class, "football", false);
        SportsLibManager manager = SportsLibManager.getInstance();
        engineCalls(manager, "_onURLResolved", "https://sports.test/");
        assertEquals("https://sports.test/#/football", shadowOf(page).getLastLoadedUrl());
        // Page-finished is fired by hand; the sports lobby runs script only once the page has
        // loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://sports.test/#/football");
        engineCalls(manager, "_callJSMethod", "sb.refresh()");
        // Sports script goes through evaluateJavascript; DFS and social casino load it as a
        // "javascript:" URL.
        assertEquals("sb.refresh()", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void dfsLobbyLoadsTheResolvedUrlOnItsHashtagAndRunsScript() throws Exception {
        WebView page = openLobby("_openDFSLobby", DFSLobbyActivity.class, "nfl");
        DFSLibManager manager = DFSLibManager.getInstance();
        engineCalls(manager, "_onURLResolved", "https://dfs.test");
        assertEquals("https://dfs.test/#nfl", shadowOf(page).getLastLoadedUrl());
        engineCalls(manager, "_callJSMethod", "dfs.refresh()");
        assertEquals("javascript:dfs.refresh()", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void socialCasinoLobbyLoadsTheResolvedUrlAndRunsScript() throws Exception {
        WebView page = openLobby("_openSocialCasinoLobby", SocialCasinoLobbyActivity.class);
        SocialCasinoLibManager manager = SocialCasinoLibManager.getInstance();
        engineCalls(manager, "_onURLResolved", "https://social.test/lobby");
        // The social casino URL is loaded unchanged, with no hash.
        assertEquals("https://social.test/lobby", shadowOf(page).getLastLoadedUrl());
        engineCalls(manager, "_callJSMethod", "sc.refresh()");
        assertEquals("javascript:sc.refresh()", shadowOf(page).getLastLoadedUrl());
    }
}
