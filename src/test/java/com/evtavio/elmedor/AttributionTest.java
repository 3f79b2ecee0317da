package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import libelmedor.ShadowElmeDorApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Analytics and attribution: the engine's Google Analytics calls build hits on one tracker, and
 * AppsFlyer's conversion data and deep links reach the engine and the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttributionTest.Engine.class)
public class AttributionTest {

    /** The engine's side: a first installation, and what it is handed from AppsFlyer. */
    @Implements(ElmeDorApp.class)
    public static class Engine extends ShadowElmeDorApp {
        /**
         * Static and never cleared: the exact-list assertion below holds only while a single test
         * adds to it.
         */
        static final List<String> received = new ArrayList<>();

        @Implementation
        protected boolean isFirstInstallation() {
            // Reporting a first installation is what adds "installation" after the three ids.
            return true;
        }

        @Implementation
        protected void setAppsFlyerSignalID(String signalID) {
            received.add("signal=" + signalID);
        }

        @Implementation
        protected void setAppsFlyerAMSID(String amsID) {
            received.add("ams=" + amsID);
        }

        @Implementation
        protected void setAppsFlyerClickTime(String clickedTime) {
            received.add("click=" + clickedTime);
        }

        @Implementation
        protected void reportInstallation() {
            received.add("installation");
        }
    }

    private final ElmeDorApp app = (ElmeDorApp) RuntimeEnvironment.getApplication();

    /**
     * The handler's methods are static, hence the null receiver, and reflection lets them be
     * non-public.
     */
    private static void engineCall(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = GoogleAnalyticsHandler.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(null, args);
    }

    /**
     * Each hit built by the tracker is read back from the log under the "GAv4" tag, in the order
     * sent.
     */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hits.add(item.msg);
        }
        return hits;
    }

    @Test
    public void engineHitsShareOneTrackerAndKeepTheirDimensions() throws Exception {
        Class<?>[] three = {String.class, String.class, String.class};
        // Sent before any tracker exists, this event yields no hit, so seven calls give three
        // hits.
        engineCall("_sendEvent", three, "Lobby", "Open", "before init");
        engineCall("_initTracker", new Class<?>[] {String.class}, "UA-1-1");
        // A second init keeps the first tracker: every hit carries tid=UA-1-1, never UA-2-2.
        engineCall("_initTracker", new Class<?>[] {String.class}, "UA-2-2");
        engineCall("_setCustomDimensionForEvent", new Class<?>[] {int.class, String.class}, 3, "RM");
        engineCall("_sendEvent", three, "Lobby", "Open", "Casino");
        // The long value appears in the hit as &ev=5.
        engineCall("_sendEvent", new Class<?>[] {String.class, String.class, String.class, long.class}, "Lobby", "Seat", "Table", 5L);
        engineCall("_sendPageview", new Class<?>[] {String.class}, "/cashier");

        List<String> hits = hits();
        assertEquals(3, hits.size());
        assertTrue(hits.get(0), hits.get(0).contains("&tid=UA-1-1") && hits.get(0).contains("&el=Casino") && hits.get(0).contains("&cd3=RM"));
        // The shared event builder carries the dimension to the next event.
        assertTrue(hits.get(1), hits.get(1).contains("&ev=5") && hits.get(1).contains("&cd3=RM"));
        assertTrue(hits.get(2), hits.get(2).contains("&t=pageview") && hits.get(2).contains("&dp=/cashier"));
    }

    @Test
    public void conversionDataAndDeepLinksReachTheEngineAndTheApp() throws Exception {
        // The user has opted out of AppsFlyer's tracking, so the SDK sends nothing.
        AppsFlyerLib.getInstance().stopTracking(true, app);
        // Starting AppsFlyer registers the app's conversion listener, which the SDK keeps in a
        // static field.
        app.startAppsFlyer();
        AppsFlyerConversionListener listener = null;
        // The listener is whichever static field of the SDK class has the listener type; the last
        // match wins. If none matches it stays null, and the call below throws.
        for (Field field : AppsFlyerLib.getInstance().getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == AppsFlyerConversionListener.class) {
                field.setAccessible(true);
                listener = (AppsFlyerConversionListener) field.get(null);
            }
        }

        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Non-organic");
        conversion.put("af_sub3", "S-3");
        conversion.put("af_sub4", "AMS-4");
        conversion.put("click_time", "2020-07-29 14:16:00");
        conversion.put("af_dp", "elmedor://cashier");
        listener.onConversionDataSuccess(conversion);
        // af_sub3 becomes the signal id, af_sub4 the AMS id, and click_time the click time. The
        // installation report comes last.
        assertEquals(List.of("signal=S-3", "ams=AMS-4", "click=2020-07-29 14:16:00", "installation"), Engine.received);
        // The af_dp of the conversion data is opened as an activity.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("elmedor://cashier", install.getDataString());

        Map<String, String> attribution = new HashMap<>();
        attribution.put("link", "https://app.example/start?pid=mail&af_dp=elmedor://lobby");
        // For an app-open link, the af_dp query parameter is what gets opened, with ACTION_VIEW.
        listener.onAppOpenAttribution(attribution);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("elmedor://lobby", open.getDataString());
    }
}
