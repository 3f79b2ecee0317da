package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.dialog.advanced.NoKeyRestartDialog;
import com.evtavio.elmedor.dialog.advanced.PrefConfirmDialog;
import com.evtavio.elmedor.dialog.advanced.RestartExitDialog;
import com.evtavio.elmedor.dialog.fragment.ProgressDialog;
import com.evtavio.elmedor.dialog.fragment.SimpleWebViewDialog;
import com.evtavio.elmedor.dialog.fragment.SpinnerDialog;
import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.room.RoomActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import libelmedor.ShadowElmeDorApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Simple dialogs (ElmeDorActivity.showSimpleDialog by id, as the engine and the activities open
 * them) and the engine's message pump (EngineHandler._post*, called from the engine's thread).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {SimpleDialogAndEngineMessageTest.Engine.class, SimpleDialogAndEngineMessageTest.EngineTable.class, SimpleDialogAndEngineMessageTest.EngineIce.class})
public class SimpleDialogAndEngineMessageTest {

    /** The engine's process* side of the message pump: records each call and its thread. */
    @Implements(EngineHandler.class)
    public static class Engine {
        static final List<String> calls = new ArrayList<>();

        private static void record(String call) {
            calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off-main"));
        }

        @Implementation protected void processCommMessage(long a) { record("comm " + a); }
        @Implementation protected void processCommTableMessage(long a, long b) { record("commTable " + a + " " + b); }
        @Implementation protected void processTimerMessage(long a) { record("timer " + a); }
        @Implementation protected void processSimpleSignalMessage(long a) { record("simple " + a); }
        @Implementation protected void processTableSignalMessage(long a, long b, int c) { record("table " + a + " " + b + " " + c); }
        @Implementation protected void processDialogSignalMessage(long a, long b, int c) { record("dialog " + a + " " + b + " " + c); }
        @Implementation protected void processTimerSignalMessage(long a, long b) { record("timerSignal " + a + " " + b); }
        @Implementation protected void processMenuSignalMessage(long a, long b) { record("menu " + a + " " + b); }
        @Implementation protected void processStartDialogMessage(long a, long b, boolean c) { record("start " + a + " " + b + " " + c); }
    }

    /** The engine's one open table, as a table screen asks for it. */
    @Implements(RoomActivity.class)
    public static class EngineTable extends ShadowActivity {
        @Implementation protected SettingInfo[] getTableRoot() { return new SettingInfo[0]; }
        @Implementation protected long[] getFrames() { return new long[] {1}; }
        @Implementation protected String getSideGameURL() { return ""; }
    }

    @Implements(ElmeDorApp.class)
    public static class EngineIce extends ShadowElmeDorApp {
        @Implementation protected String getIceTitle() { return "ICE"; }
    }

    private ElmeDorActivity activity;

    @Before
    public void start() throws Exception {
        Engine.calls.clear();
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        activity = (ElmeDorActivity) StartFlow.launch();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void simpleDialogsOpenByIdOnceAndCloseById() {
        assertTrue(activity.showSimpleDialog(1) instanceof SpinnerDialog);
        activity.dismissSimpleDialog(1);
        ProgressDialog progress = (ProgressDialog) activity.showSimpleDialog(3);
        idle();
        progress.setProgress(40);
        assertEquals(40, ((ProgressBar) progress.getView().findViewById(R.id.progress)).getProgress());

        RestartExitDialog warning = (RestartExitDialog) activity.showSimpleDialog(4);
        warning.setMessage("Connection lost");
        idle();
        assertEquals("Connection lost", ((TextView) warning.getView().findViewById(R.id.message)).getText().toString());
        assertTrue(warning.getDialog().isShowing());
        assertSame(warning, activity.showSimpleDialog(4));
        assertTrue(activity.showSimpleDialog(5) instanceof NoKeyRestartDialog);
        assertNull(activity.showSimpleDialog(2));

        activity.dismissSimpleDialog(4);
        idle();
        assertFalse(activity.hasDialog(4));
        assertFalse(warning.isAdded());
    }

    @Test
    public void pushOptInAnswerIsStoredAndClosesTheDialog() {
        GenericDialog dialog = activity.showSimpleDialog(6);
        idle();
        assertTrue(dialog instanceof PrefConfirmDialog);

        dialog.getView().findViewWithTag("cancel").performClick();
        idle();

        assertTrue(PrefManager.getInstance().isPushNotificationsAsked());
        assertFalse(PrefManager.getInstance().isPushNotificationsAllowed());
        assertFalse(activity.hasDialog(6));
    }

    @Test
    public void nemIdOpensTheSimpleWebViewWithTheEngineUrl() throws Exception {
        call(ElmeDorApp.getInstance(), "_openNemIdDialog", "https://127.0.0.1/nemid");
        idle();
        SimpleWebViewDialog dialog = (SimpleWebViewDialog) activity.showSimpleDialog(8);
        ShadowWebView web = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) dialog.getView()
                .findViewById(R.id.container)).getChildAt(0));
        assertEquals("https://127.0.0.1/nemid", web.getLastLoadedUrl());

        dialog.getView().findViewById(R.id.close_button).performClick();
        idle();
        assertFalse(activity.hasDialog(8));
    }

    @Test
    public void engineMessagesReachTheirProcessCallOnTheMainThread() throws Exception {
        final EngineHandler handler = EngineHandler.getInstance();
        Thread engine = new Thread(() -> {
            try {
                call(handler, "_postCommMessage", 1L);
                call(handler, "_postCommTableMessage", 2L, 20L);
                call(handler, "_postTimerMessage", 3L, 500L);
                call(handler, "_postSimpleSignalMessage", 4L);
                call(handler, "_postTableSignalMessage", 5L, 50L, 5);
                call(handler, "_postDialogSignalMessage", 6L, 60L, 6);
                call(handler, "_postTimerSignalMessage", 7L, 70L);
                call(handler, "_postMenuSignalMessage", 8L, 80L);
                call(handler, "_postStartDialogMessage", 9L, 90L, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        engine.start();
        engine.join();
        assertTrue(Engine.calls.isEmpty());

        idle();
        assertEquals(List.of("comm 1", "commTable 2 20", "simple 4", "table 5 50 5", "dialog 6 60 6",
                "timerSignal 7 70", "menu 8 80", "start 9 90 true"), Engine.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("timer 3", Engine.calls.get(8));
    }

    @Test
    public void engineErrorsShowOneDialogAtATime() throws Exception {
        EngineHandler handler = EngineHandler.getInstance();
        call(handler, "_postShowError", "First error");
        call(handler, "_postShowError", "Second error");
        idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("First error", shadowOf(shown).getMessage().toString());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        call(handler, "_postShowError", "Third error");
        idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Third error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void engineErrorClosedWithBackLetsTheNextErrorShow() throws Exception {
        EngineHandler handler = EngineHandler.getInstance();
        call(handler, "_postShowError", "First error");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();

        call(handler, "_postShowError", "Second error");
        idle();
        assertEquals("Second error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void fastDepositOpensOverTheTableWithTheEngineUrl() throws Exception {
        call(ElmeDorApp.getInstance(), "_onOpenTable");
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, next).setup().get();
        idle();

        ElmeDorApp.getInstance()._showFastDepositDialog();
        idle();
        ElmeDorApp.getInstance()._setFastDepositDialogUrl("https://127.0.0.1/fastdeposit");

        assertTrue(room.hasDialog(7));
        assertTrue(ElmeDorApp.getInstance()._isFastDepositDialogInitialized());
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) room.showSimpleDialog(7).getView()
                .findViewById(R.id.container)).getChildAt(0);
        assertEquals("https://127.0.0.1/fastdeposit", shadowOf(page).getLastLoadedUrl());
    }
}
