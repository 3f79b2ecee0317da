package com.evtavio.elmedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.LoginFullscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain start with no engine shadows: from the launcher to the first screen the user sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class StartFlowTest {

    @Before
    public void mountStorage() {
        // Storage is mounted with no expansion file; each test decides whether to place one.
        StartFlow.mountStorage();
    }

    @Test
    public void startReachesTheLoggedOutLoginScreen() throws Exception {
        StartFlow.placeExpansionFile();
        Activity activity = StartFlow.launch();

        assertTrue(ElmeDorApp.getInstance().isEngineStarted());
        assertEquals(LoginFullscreenActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.login_container));
    }

    @Test
    public void missingExpansionFileWithRefusedLicenceKeepsTheLoadingScreen() throws Exception {
        // No expansion file is placed, so the start stays on StartActivity and the engine never
        // starts.
        Activity activity = StartFlow.launch();

        assertEquals(StartActivity.class, activity.getClass());
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.plswait_msg));
        assertFalse(ElmeDorApp.getInstance().isEngineStarted());
    }
}
