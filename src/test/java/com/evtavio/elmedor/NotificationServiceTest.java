package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evtavio.elmedor.home.StartActivity;
import com.evtavio.elmedor.net.R;

import java.lang.reflect.Method;

import libelmedor.ShadowElmeDorApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The engine's login and table calls drive NotificationService's ongoing notification; the
 * engine's local notification is scheduled as an alarm that shows the free-chips notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationServiceTest.Engine.class)
public class NotificationServiceTest {

    /** The engine's name for the free-chips local notification type. */
    @Implements(ElmeDorApp.class)
    public static class Engine extends ShadowElmeDorApp {
        /**
         * The engine's free-chips type name; a scheduled notification of any other type, like
         * "OTHER" below, sets no alarm.
         */
        @Implementation
        protected static String getLocalNotificationTypeFreeChips() {
            return "FREE_CHIPS";
        }
    }

    private final ElmeDorApp app = (ElmeDorApp) RuntimeEnvironment.getApplication();
    private ServiceController<NotificationService> service;

    /**
     * The engine's callbacks are not public on ElmeDorApp, so they are called by reflection;
     * idling the main looper afterwards runs what they posted, including the service start.
     */
    private void engineCall(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = ElmeDorApp.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(app, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android delivers the intent the app started to the service. */
    private Notification deliver(Intent intent) {
        // One service instance serves the whole test, so later start commands reach the same
        // NotificationService and can return the very same Notification object.
        if (service == null) {
            service = Robolectric.buildService(NotificationService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private Notification deliverNext() {
        return deliver(shadowOf(app).getNextStartedService());
    }

    private static String target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void loginStartsTheOngoingNotificationAndTableEventsRaiseItByPriority() throws Exception {
        engineCall("_setAuthenticated", new Class<?>[] {boolean.class}, true);
        Notification regular = deliverNext();
        assertTrue((regular.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getHomeActivityClass().getName(), target(regular));
        assertTrue(shadowOf(regular.contentIntent).getSavedIntent().getBooleanExtra("fromNotification", false));

        // No activity is shown: the engine's table action and dialog reach the notification.
        engineCall("_notifyOnTableAction", new Class<?>[] {int.class}, 1);
        Notification action = deliverNext();
        assertEquals(R.drawable.notification_attention, action.getSmallIcon().getResId());
        engineCall("_notifyOnTableDialog", new Class<?>[0]);
        // A dialog after a table action keeps the attention notification as it is: the same
        // object, not a rebuilt one.
        assertSame(action, deliverNext());

        // Logging out with no activity shown keeps an attention notification instead of stopping.
        engineCall("_setAuthenticated", new Class<?>[] {boolean.class}, false);
        // Logout only queues a SHOW_ATTENTION start; the service is left running.
        Intent logout = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.NotificationAction.SHOW_ATTENTION.name(), logout.getAction());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void scheduledFreeChipsAlarmShowsTheEnginesText() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        engineCall("_scheduleLocalNotification", new Class<?>[] {int.class, String.class, String.class}, 60, "OTHER", "x");
        assertNull(alarms.getNextScheduledAlarm());

        engineCall("_scheduleLocalNotification", new Class<?>[] {int.class, String.class, String.class}, 60, "FREE_CHIPS", "Your free chips are here");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm starts the service rather than an activity, so its saved intent is what
        // deliver hands to the service.
        assertFalse(shadowOf(alarm.operation).isActivityIntent());

        Notification freeChips = deliver(shadowOf(alarm.operation).getSavedIntent());
        assertEquals("Your free chips are here", freeChips.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The engine is not running: the tap starts the app from scratch.
        assertEquals(StartActivity.class.getName(), target(freeChips));
    }
}
