package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceID;
import com.urbanairship.UAirship;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import libelmedor.ShadowElmeDorApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Push: the engine's Airship keys take Urban Airship off at the start, the channel reaches
 * PYRAirshipReceiver and the engine's tag calls reach Airship; a GCM token reaches the engine and a
 * received GCM message is shown with its URL as a deep link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushTest.Engine.class, PushTest.GcmServer.class})
public class PushTest {

    /** The engine's side: Airship keys, the app scheme, and the push token it is handed. */
    @Implements(ElmeDorApp.class)
    public static class Engine extends ShadowElmeDorApp {
        static final List<String> tokens = new ArrayList<>();

        @Implementation
        protected String getUrbanAirshipSDKProductionAppKey() {
            return "prod-key";
        }

        @Implementation
        protected String getUrbanAirshipSDKProductionAppSecret() {
            return "prod-secret";
        }

        @Implementation
        protected String getAppSchemaPrefix() {
            return "elmedor://";
        }

        @Implementation
        protected void updatePushToken(String pushToken) {
            tokens.add(pushToken);
        }
    }

    /** The GCM server issuing a token for the app's sender. */
    @Implements(InstanceID.class)
    public static class GcmServer {
        @Implementation
        protected String getToken(String authorizedEntity, String scope, Bundle extras) {
            return "token-for-" + authorizedEntity;
        }
    }

    private final ElmeDorApp app = (ElmeDorApp) RuntimeEnvironment.getApplication();

    /** Each test's application takes Airship off anew. */
    @After
    public void landAirship() throws Exception {
        Field shared = UAirship.class.getDeclaredField("sharedAirship");
        shared.setAccessible(true);
        shared.set(null, null);
        Engine.tokens.clear();
    }

    private Set<String> tags(String group) {
        SharedPreferences preferences = app.getSharedPreferences("com.urbanairship.preferences", Context.MODE_PRIVATE);
        return preferences.getStringSet(group, Set.of());
    }

    @Test
    public void airshipTakesOffWithQuietTimeAndTheEnginesTagsReachIt() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The new channel reached PYRAirshipReceiver, which handles the new install once.
        assertFalse(PrefManager.getInstance().isUrbanairshipNewInstall());
        assertEquals(Set.of("First_Login"), tags("com.urbanairship.push.TAG_GROUP.CRM"));
        SharedPreferences preferences = app.getSharedPreferences("com.urbanairship.preferences", Context.MODE_PRIVATE);
        assertTrue(preferences.getBoolean("com.urbanairship.push.QUIET_TIME_ENABLED", false));
        assertEquals(23 * 60 + 59, preferences.getInt("com.urbanairship.push.QUIET_TIME_START_MINUTE", -1));
        assertEquals(8 * 60, preferences.getInt("com.urbanairship.push.QUIET_TIME_END_MINUTE", -1));

        app._urbanAirshipAddTag("CRM", "VIP");
        app._setUrbanCasinoVisibility(false);
        assertEquals(Set.of("VIP", "Casino_Hidden_By_Player"), tags("com.urbanairship.nameduser.TAG_GROUP.CRM"));
        app._setUrbanCasinoVisibility(true);
        assertEquals(Set.of("VIP"), tags("com.urbanairship.nameduser.TAG_GROUP.CRM"));
    }

    @Test
    public void tokenReachesTheEngineAndAReceivedMessageOpensItsUrl() throws Exception {
        app.registerPushToken();
        for (int round = 0; Engine.tokens.isEmpty(); round++) {
            assertTrue("no token reached the engine", round < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(List.of("token-for-YOUR_GCM_SENDER_ID"), Engine.tokens);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receive("YOUR_GCM_SENDER_ID", "from Airship", "lobby");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        receive("1234", "A seat is free", "lobby");
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("A seat is free", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("elmedor://lobby", tap.getDataString());
        assertTrue(tap.getBooleanExtra("pushNotification", false));
    }

    /** GCM delivers a message to the manifest's listener service. */
    private void receive(String from, String message, String url) {
        Intent intent = new Intent(GcmListenerService.ACTION_RECEIVE)
                .putExtra("from", from).putExtra("message", message).putExtra("url", url);
        Robolectric.buildService(PYRGcmListenerService.class, intent).create().startCommand(0, 1);
    }
}
