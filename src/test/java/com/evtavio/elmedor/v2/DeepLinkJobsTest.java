package com.evtavio.elmedor.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.evtavio.elmedor.ElmeDorApp;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A VIEW intent with the app's scheme reaches the poker home and goes to the engine's handleApplicationURL. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {HomeEngine.App.class, HomeEngine.Home.class, HomeEngine.Manager.class, HomeEngine.Criteria.class, HomeEngine.Page.class})
public class DeepLinkJobsTest {

    @Before
    public void engine() {
        HomeEngine.reset();
        // One page with pageId 0, title "Cash", action title "Play now" and action type 0.
        HomeEngine.pages.add(new Object[]{0, "Cash", "Play now", 0});
    }

    /** The link as Android delivers it: resolved through the manifest to the activity that takes it. */
    private static Activity open(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own manifest.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        // The manifest must route the app's scheme to HomeActivityV2.
        assertEquals(HomeActivityV2.class.getName(), target.activityInfo.name);
        link.setComponent(new ComponentName(app, target.activityInfo.name));
        Activity activity = Robolectric.buildActivity(HomeActivityV2.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void linkBeforeLogInIsKeptAndPassedToTheEngineAfterLogIn() throws Exception {
        Activity login = HomeEngine.start();
        // Calls made during the start are dropped, so only the link's calls are checked.
        HomeEngine.calls.clear();

        Activity early = open("elmedor://tournament/open?id=42&id=7&ref");
        // Before log in, the home finishes at once and starts the login screen, and nothing
        // reaches the engine.
        assertTrue(early.isFinishing());
        assertEquals(Collections.emptyList(), HomeEngine.calls);
        assertEquals(login.getClass().getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        HomeEngine.logIn(login);
        // The first value of a repeated key only; a key with no value is passed as "".
        assertEquals(Arrays.asList("handleApplicationURL:tournament,open,id&ref=42&"), HomeEngine.calls);
        // Once delivered, the kept link is cleared.
        assertNull(ElmeDorApp.getInstance().getPendingLaunchIntent());
    }

    @Test
    public void beforeLogInOnlyTheAllowedKindsReachTheEngine() throws Exception {
        HomeEngine.start();
        HomeEngine.calls.clear();

        Activity eula = open("elmedor://legal/mc_eula");
        assertTrue(eula.isFinishing());
        // The link has no query, so both arrays are empty and the recorded pair is just "=".
        assertEquals(Arrays.asList("handleApplicationURL:legal,mc_eula,="), HomeEngine.calls);

        HomeEngine.calls.clear();
        open("elmedor://cashier/deposit");
        // Before log in, a cashier link is dropped and not passed to the engine.
        assertEquals(Collections.emptyList(), HomeEngine.calls);
    }
}
