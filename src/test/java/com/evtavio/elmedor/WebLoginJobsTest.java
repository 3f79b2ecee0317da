package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.home.WebLoginActivity;
import com.evtavio.elmedor.home.WebSignupActivity;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.HomeActivityV2;
import com.evtavio.elmedor.v2.SignupWizardActivity;
import com.evtavio.elmedor.v2.TutorialActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** Web login, web sign-up, the tutorial and NemID from the program's start, opened as the engine opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {WebLoginJobsTest.EngineTutorial.class})
public class WebLoginJobsTest {
    // Every expected URL is built on this one base, so the assertions compare exact strings.
    private static final String SITE = "http://127.0.0.1:8080/";

    /** The tutorial address the engine hands out. */
    @Implements(TutorialActivity.class)
    public static class EngineTutorial extends ShadowActivity {
        /**
         * This replaces the activity's own getTutorialURL, so the tutorial loads SITE + "tutorial"
         * and the tutorial test can assert that exact address.
         */
        @Implementation
        protected String getTutorialURL() {
            return SITE + "tutorial";
        }
    }

    private Activity login;

    @Before
    public void start() throws Exception {
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        login = StartFlow.launch();
    }

    /** The expansion file placed for the start is removed, so later tests in this JVM start without it. */
    @After
    public void removeExpansionFile() {
        Application app = RuntimeEnvironment.getApplication();
        // The file name takes the main.<version>.<package>.obb form. If it differs from the name
        // of the placed file, delete() finds nothing, and its false result is ignored.
        new File(app.getObbDir(), "main.33951." + app.getPackageName() + ".obb").delete();
    }

    private static void idle() {
        // This runs only the tasks that are already due. Delayed posts stay queued until the clock
        // is advanced, as idleFor does in the tutorial test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Calls a Java callback the way libelmedor's JNI does. */
    private static void engine(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod only sees methods declared on that exact class, so the search climbs
        // from the runtime class to reach callbacks declared on a base class.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, types);
                // JNI can call private methods, so access checks are turned off to match.
                method.setAccessible(true);
                method.invoke(target, args);
                // Work that the callback posts to the main looper has run before the caller
                // asserts anything.
                idle();
                return;
            } catch (NoSuchMethodException e) {
                // declared higher up
            }
        }
        // This is reached only when no class in the chain declares the name with exactly these
        // parameter types.
        throw new NoSuchMethodException(name);
    }

    // This is a depth-first search in child order. It returns the first non-null URL that a
    // WebView last loaded, or null when there is no WebView or none has loaded anything.
    private static String loadedUrl(View root) {
        if (root instanceof WebView) {
            return ((ShadowWebView) Shadow.extract(root)).getLastLoadedUrl();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String url = loadedUrl(((ViewGroup) root).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    private static <T extends Activity> T follow(Class<T> expected) {
        // This removes the intent from the started queue, so each started activity can be followed
        // only once.
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent that was started, so its extras reach the
        // screen.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void webLoginAndWebSignupOpenOnTheUrlAndCloseOnceLoggedIn() throws Exception {
        ElmeDorApp.getInstance().openWebPage(SITE + "login", "Log in", "web_login", false, 0, false, false);
        Activity webLogin = follow(WebLoginActivity.class);
        assertEquals(SITE + "login", loadedUrl(webLogin.getWindow().getDecorView()));

        ElmeDorApp.getInstance().openWebPage(SITE + "signup", "Join", "web_signup", false, 0, false, false);
        Activity webSignup = follow(WebSignupActivity.class);
        assertEquals(SITE + "signup", loadedUrl(webSignup.getWindow().getDecorView()));

        // The app is marked authenticated before either screen hears of it. Each screen then
        // finishes and starts HomeActivityV2, which is one intent per screen, popped in order.
        engine(ElmeDorApp.getInstance(), "_setAuthenticated", new Class<?>[] {boolean.class}, true);
        engine(webSignup, "_loginStateUpdated", new Class<?>[] {boolean.class}, true);
        assertTrue(webSignup.isFinishing());
        assertEquals(HomeActivityV2.class.getName(), nextStarted().getComponent().getClassName());
        engine(webLogin, "_loginStateUpdated", new Class<?>[] {boolean.class}, true);
        assertTrue(webLogin.isFinishing());
        assertEquals(HomeActivityV2.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tutorialOpensOnTheEngineUrlAndSkipReturnsToSignupOnlyFromThere() throws Exception {
        engine(ElmeDorApp.getInstance(), "_startTutorial", new Class<?>[0]);
        TutorialActivity tutorial = follow(TutorialActivity.class);
        assertEquals(SITE + "tutorial", loadedUrl(tutorial.getWindow().getDecorView()));
        View skip = tutorial.findViewById(R.id.skip);
        // The skip button starts hidden and appears only after 4 seconds of looper time. idleFor
        // advances the clock so the delayed show runs.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(tutorial.isFinishing());
        // Opened by the engine, skipping only finishes the screen and starts nothing.
        assertNull(nextStarted());

        // Opened from the sign-up wizard (not standalone), skipping goes back to the wizard.
        tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)).setup().get();
        idle();
        tutorial.findViewById(R.id.skip).performClick();
        Intent back = nextStarted();
        assertEquals(SignupWizardActivity.class.getName(), back.getComponent().getClassName());
        // The wizard learns why it was resumed from the "tutorialAction" extra.
        assertEquals("skip", back.getStringExtra("tutorialAction"));
    }

    @Test
    public void nemIdShowsTheSimpleWebViewDialogOnTheUrl() throws Exception {
        engine(ElmeDorApp.getInstance(), "_openNemIdDialog", new Class<?>[] {String.class}, SITE + "nemid");
        assertTrue(((ElmeDorActivity) login).hasDialog(8));
        androidx.fragment.app.DialogFragment dialog = null;
        // The last SimpleWebViewDialog among the fragments is kept. If there is none, dialog stays
        // null.
        for (androidx.fragment.app.Fragment fragment : ((ElmeDorActivity) login).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.evtavio.elmedor.dialog.fragment.SimpleWebViewDialog) {
                dialog = (androidx.fragment.app.DialogFragment) fragment;
            }
        }
        assertEquals(SITE + "nemid", loadedUrl(dialog.getView()));
    }
}
