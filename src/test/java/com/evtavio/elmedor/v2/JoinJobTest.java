package com.evtavio.elmedor.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.dialog.DialogFactory;
import com.evtavio.elmedor.dialog.advanced.LoginDialog;
import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.net.R;

import libelmedor.ShadowElmeDorApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The logged-out start of a sports build with no stored user: the join screen, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = JoinJobTest.SportsEngine.class)
public class JoinJobTest {

    /** An engine built for the sports vertical; it stores no user name (getUserName stays null). */
    @Implements(com.evtavio.elmedor.ElmeDorApp.class)
    public static class SportsEngine extends ShadowElmeDorApp {
        /**
         * Only the vertical changes. Everything else, including the absent user name, comes from
         * ShadowElmeDorApp.
         */
        @Implementation
        protected static String getVerticalTypeString() {
            return "SPORTS";
        }
    }

    @Test
    public void sportsStartWithNoStoredUserShowsJoinWhoseButtonsLeadToSignupAndLogin() throws Exception {
        // The storage and the expansion file have to be in place before launch, which runs the
        // start flow from its beginning.
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        Activity join = StartFlow.launch();
        assertEquals(JoinActivity.class, join.getClass());
        assertTrue(join.findViewById(R.id.createaccount).isShown());
        assertTrue(join.findViewById(R.id.login_link).isShown());

        join.findViewById(R.id.createaccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignupWizardActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // "Log in" asks the engine for its LOGIN dialog, which it opens on the join screen's own form.
        join.findViewById(R.id.login_link).performClick();
        // The test plays the engine here. The click only asks for a login, and the dialog with
        // handle 3 is created afterwards.
        LoginDialog login = (LoginDialog) DialogFactory._createDialog((ElmeDorActivity) join, "LOGIN", 3L);
        shadowOf(Looper.getMainLooper()).idle();
        // The join screen keeps this dialog instance instead of starting a separate login screen.
        assertSame(login, ((JoinActivity) join).loginDialog);
    }
}
