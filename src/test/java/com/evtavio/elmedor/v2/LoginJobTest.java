package com.evtavio.elmedor.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.DialogFactory;
import com.evtavio.elmedor.dialog.advanced.AdvancedDialog;
import com.evtavio.elmedor.dialog.advanced.LoginDialog;
import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.services.CoreServices;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import libelmedor.ShadowElmeDorApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Log in and silent re-login from the program's start, with the engine's steps as libelmedor makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {LoginJobTest.EngineDialog.class, LoginJobTest.EngineApp.class, LoginJobTest.EngineSignup.class})
public class LoginJobTest {

    /** The engine's side of a dialog: it accepts each typed character and, on a click, reads the targets. */
    @Implements(AdvancedDialog.class)
    public static class EngineDialog {
        static final List<String> clicks = new ArrayList<>();
        @RealObject AdvancedDialog dialog;

        @Implementation
        protected boolean validateChar(long handle, String target, char c) {
            return true;
        }

        @Implementation
        protected void clickSource(long handle, String target) {
            clicks.add(handle + " " + target + " " + dialog._getTargetText("username") + " " + dialog._getTargetText("password"));
        }
    }

    /** The engine's startup mode and its silent-login entry. */
    @Implements(ElmeDorApp.class)
    public static class EngineApp extends ShadowElmeDorApp {
        static int startupMode;
        static int instantLogins;

        @Implementation
        protected int getMobileStartupMode() {
            return startupMode;
        }

        @Implementation
        protected void tryInstantLogin() {
            instantLogins++;
        }

        @Implementation
        protected int maxUserNameLen() {
            return 12;
        }
    }

    /** The engine's user-id checks and account creations, as requested. */
    @Implements(CoreServices.class)
    public static class EngineSignup {
        static final List<String> requests = new ArrayList<>();

        @Implementation
        protected void validateUserIdAsync(long facade, String userId) {
            requests.add("check " + userId);
        }

        @Implementation
        protected void createAccount(long facade, String userId, String email, String firstName, String lastName,
                String countryCode, boolean optIn, long defaultSource, String freeformSource, String marketingCode) {
            requests.add("create " + userId);
        }
    }

    @Before
    public void start() throws Exception {
        EngineDialog.clicks.clear();
        EngineSignup.requests.clear();
        EngineApp.startupMode = 0;
        EngineApp.instantLogins = 0;
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
    }

    /** The expansion file placed for the start is removed, so later tests in this JVM start without it. */
    @After
    public void removeExpansionFile() {
        Application app = RuntimeEnvironment.getApplication();
        new File(app.getObbDir(), "main.33951." + app.getPackageName() + ".obb").delete();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a Java callback the way libelmedor's JNI does. */
    static void engine(Object target, String name, Class<?> type, Object arg) throws Exception {
        Method method = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredMethod(name, type == null ? new Class<?>[0] : new Class<?>[] {type});
        method.setAccessible(true);
        method.invoke(target instanceof Class ? null : target, type == null ? new Object[0] : new Object[] {arg});
        idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View tagged(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void loginReachesTheEngineWithTheTypedTextsAndLeadsHome() throws Exception {
        Activity login = StartFlow.launch();
        assertEquals(LoginFullscreenActivity.class, login.getClass());

        assertTrue(DialogFactory._createDialog((ElmeDorActivity) login, "LOGIN", 7L) instanceof LoginDialog);
        idle();
        ((TextView) tagged(login, "username")).setText("alice");
        ((TextView) tagged(login, "password")).setText("s3cret");
        login.findViewById(R.id.default_button).performClick();

        assertEquals("[7 ok alice s3cret]", EngineDialog.clicks.toString());
        // The engine's read of the password after an "ok" clears the field.
        assertEquals("", ((TextView) tagged(login, "password")).getText().toString());

        engine(ElmeDorApp.getInstance(), "_setAuthenticated", boolean.class, true);
        engine(ElmeDorApp.getInstance(), "_openHome", null, null);
        Intent home = nextStarted();
        assertEquals(HomeActivityV2.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void engineErrorForAnEmptyFieldShowsUntilTheNextEdit() throws Exception {
        Activity login = StartFlow.launch();
        LoginDialog dialog = (LoginDialog) DialogFactory._createDialog((ElmeDorActivity) login, "LOGIN", 7L);
        idle();
        ((TextView) tagged(login, "username")).setText("alice");
        View ok = login.findViewById(R.id.default_button);
        ok.performClick();
        assertEquals("[7 ok alice ]", EngineDialog.clicks.toString());

        dialog._setTargetText("error", "Please enter your password");
        TextView error = (TextView) tagged(login, "error");
        assertEquals("Please enter your password", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(ok.isEnabled());

        ((TextView) tagged(login, "password")).setText("x");
        idle();
        assertEquals("", error.getText().toString());
        assertTrue(ok.isEnabled());
    }

    @Test
    public void aTakenUserNameOffersSuggestionsWithoutCheckingItAgain() throws Exception {
        Activity login = StartFlow.launch();
        LoginDialog dialog = (LoginDialog) DialogFactory._createDialog((ElmeDorActivity) login, "LOGIN", 7L);
        idle();
        dialog._setTargetText("selectUserName", "");
        idle();
        TextView userId = (TextView) tagged(login, "userid");
        userId.setText("bob");
        View ok = login.findViewById(R.id.default_button);
        ok.performClick();
        assertEquals("[check bob]", EngineSignup.requests.toString());

        Method reply = CoreServices.class.getDeclaredMethod("_userIdCheckReply", String.class, String[].class);
        reply.setAccessible(true);
        // Taken, with suggestions: the user picks one, so no new check goes out.
        reply.invoke(CoreServices.getInstance(), "", new String[] {"bob1", "bob2"});
        idle();
        assertEquals("[check bob]", EngineSignup.requests.toString());

        // Available: the id is submitted; an edited id is checked again before any submit.
        userId.setText("bob3");
        ok.performClick();
        reply.invoke(CoreServices.getInstance(), "", new String[0]);
        idle();
        userId.setText("bob4");
        ok.performClick();
        assertEquals("[check bob, check bob3, create bob3, check bob4]", EngineSignup.requests.toString());
    }

    @Test
    public void loginOutsideALoginScreenStartsTheLoginActivityForTheStartupMode() throws Exception {
        EngineApp.startupMode = 2;
        Activity startup = StartFlow.launch();
        assertEquals(StartupFlowActivity.class, startup.getClass());

        assertNull(DialogFactory._createDialog((ElmeDorActivity) startup, "LOGIN", 9L));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        engine(ElmeDorApp.getInstance(), "_setAuthenticated", boolean.class, true);
        engine(startup, "_loginStateUpdated", boolean.class, true);
        assertTrue(startup.isFinishing());
        Intent home = nextStarted();
        assertEquals(HomeActivityV2.class.getName(), home.getComponent().getClassName());
        // Android destroys the finished screens (the splash, the startup flow); the home screen
        // (fullscreen in this mode) is left out: its quick-seat pages are another job's.
        Instrumentation android = new Instrumentation();
        for (ElmeDorActivity finished : new ArrayList<>(registered())) {
            if (finished.isFinishing()) {
                android.callActivityOnPause(finished);
                android.callActivityOnStop(finished);
                android.callActivityOnDestroy(finished);
            }
        }

        engine(ElmeDorApp.getInstance(), "_setAuthenticated", boolean.class, false);
        assertEquals(StartupFlowActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static List<ElmeDorActivity> registered() throws Exception {
        Field field = ElmeDorApp.class.getDeclaredField("activities");
        field.setAccessible(true);
        return (List<ElmeDorActivity>) field.get(ElmeDorApp.getInstance());
    }

    @Test
    public void returningFromTheBackgroundTriesTheSilentLogin() throws Exception {
        Activity login = StartFlow.launch();
        Instrumentation android = new Instrumentation();
        android.callActivityOnPause(login);
        android.callActivityOnStop(login);
        assertEquals(0, EngineApp.instantLogins);
        android.callActivityOnRestart(login);
        android.callActivityOnStart(login);
        android.callActivityOnResume(login);
        idle();
        assertEquals(1, EngineApp.instantLogins);
    }
}
