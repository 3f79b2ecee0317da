package com.evtavio.elmedor.dialog.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belnetra.sdk.BelneTraView;
import com.belnetra.sdk.IdResources;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.net.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Live chat as the engine opens it (_openBelneTra, _openBelneTraMinimized, _closeBelneTraOnLogout)
 * with the chat view stand-in, and the toolbar's minimize and close buttons as the user taps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class LiveChatJobsTest {

    private ElmeDorActivity activity;
    private ElmeDorApp app;

    @Before
    public void start() throws Exception {
        // Storage and the expansion file must be ready before launch, or the start flow does not
        // reach the main screen.
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        activity = (ElmeDorActivity) StartFlow.launch();
        app = ElmeDorApp.getInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The engine opens the chat as dialog 9; every test reaches it through that id.
     */
    private LiveChatDialog openChat() {
        app._openBelneTra("poker-support", "Where is my bonus?", "lobby");
        idle();
        assertTrue(activity.hasDialog(9));
        return (LiveChatDialog) activity.showSimpleDialog(9);
    }

    /**
     * bubbleView is a private static field, hence the reflection and the null instance; it can
     * still be null.
     */
    private static View bubble() throws Exception {
        Field field = LiveChatDialog.class.getDeclaredField("bubbleView");
        field.setAccessible(true);
        return (View) field.get(null);
    }

    @Test
    public void engineOpensTheChatAndMinimizeLeavesTheBubbleUntilLogout() throws Exception {
        LiveChatDialog dialog = openChat();
        ViewGroup container = dialog.getView().findViewById(R.id.container);
        BelneTraView chat = (BelneTraView) container.getChildAt(0);
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(app._isBelneTraOpened());

        chat.findViewById(IdResources.elmedor_minimize).performClick();
        idle();
        assertFalse(activity.hasDialog(9));
        // The bubble is drawn over other apps, so this permission must hold for it to be attached.
        assertTrue(app._canDrawOverOtherAppAndRequestPermission());
        assertTrue(bubble().isAttachedToWindow());
        // Minimizing only hides the dialog; the chat counts as opened until logout.
        assertTrue(app._isBelneTraOpened());

        app._closeBelneTraOnLogout();
        idle();
        // After logout the bubble may be gone entirely or just detached; either passes.
        assertFalse(bubble() != null && bubble().isAttachedToWindow());
        assertFalse(app._isBelneTraOpened());
    }

    @Test
    public void toolbarCloseAsksAndEndsTheChat() {
        LiveChatDialog dialog = openChat();
        BelneTraView chat = (BelneTraView) ((ViewGroup) dialog.getView().findViewById(R.id.container)).getChildAt(0);

        chat.findViewById(IdResources.elmedor_try_close_chat).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        // The close button only asks; the chat ends on the positive answer.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(activity.hasDialog(9));
        assertFalse(app._isBelneTraOpened());
    }

    @Test
    public void engineOpensTheChatMinimizedAndTheBubbleReopensIt() throws Exception {
        app._openBelneTraMinimized("poker-support");
        idle();
        assertFalse(activity.hasDialog(9));
        assertTrue(bubble().isAttachedToWindow());

        bubble().performClick();
        idle();
        assertTrue(activity.hasDialog(9));
        // Reopening from the bubble must not add a second chat view to the container.
        assertEquals(1, ((ViewGroup) activity.showSimpleDialog(9).getView().findViewById(R.id.container)).getChildCount());
    }
}
