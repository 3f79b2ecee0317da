package com.evtavio.elmedor.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.evtavio.elmedor.ElmeDorApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Play chips bought in the app: the store the build's distribution channel picks, and Google Play billing. */
@RunWith(RobolectricTestRunner.class)
public class InAppStoreJobTest {

    /** The engine's side of the facade: what the native core is told. */
    static class Engine extends AppStoreFacade {
        /**
         * Reports are kept in arrival order, and nextReport takes the oldest one.
         */
        final List<String> reports = new ArrayList<>();

        @Override
        protected void onInAppStoreItemDetails(int size, InAppStoreItem[] items) {
            // With a size of 0, only "items 0" is reported and items is not read. Otherwise the
            // first item is shown, e.g. "items 1 chips_1 $0.99".
            reports.add("items " + size + (size > 0 ? " " + items[0].getSku() + " " + items[0].getPrice() : ""));
        }

        @Override
        public void onInAppStoreItemDetilsErrorRecieved(int errorCode) {
            reports.add("items error " + errorCode);
        }

        @Override
        protected void onInAppStorePurchases(int size, InAppStoreReceipt[] receipts) {
            reports.add("purchases " + size);
        }

        @Override
        public void onInAppStorePurchasesErrorRecieved(int errorCode) {
            reports.add("purchase error " + errorCode);
        }

        /** Waits (in main-looper rounds) until the store has answered. */
        String nextReport() throws InterruptedException {
            // This allows up to 500 rounds with a 5 ms sleep each, at least 2.5 s in all. The
            // sleep lets answers produced off the main looper arrive between rounds. If nothing
            // arrived, remove(0) throws and the test fails.
            for (int round = 0; round < 500 && reports.isEmpty(); round++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return reports.remove(0);
        }
    }

    /**
     * This is bound as the billing service by playStoreInstalled. Tests that skip that call leave
     * no service to bind.
     */
    private final IInAppBillingService.Stub playStore = new IInAppBillingService.Stub();

    /**
     * This runs before and after each test, because the chosen store is cached in a static.
     * Without it, a store picked in one test would be reused in the next.
     */
    @Before
    @After
    public void freshStoreChoice() throws Exception {
        Field instance = AppStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // null means the channel is not read yet, so the next lookup reads it again.
        distributionChannel(null);
    }

    /** A build for one distribution channel carries its name in the cds asset (null: not read yet). */
    private static void distributionChannel(String name) throws Exception {
        Field source = ElmeDorApp.class.getDeclaredField("cachedClientSource");
        source.setAccessible(true);
        source.set(ElmeDorApp.getInstance(), name);
    }

    /** The device's Play Store offers the billing service (the host's part). */
    private void playStoreInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.google.android.finsky.billing.iab.InAppBillingService";
        // The same intent is registered for resolving and for binding, so the lookup and the bind
        // both find the Play Store.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), playStore);
    }

    @Test
    public void theServedBuildsCdsAssetPicksTheFallbackStore() {
        assertEquals(NoOpFallbackAppStore.class, AppStore.getInstance().getClass());
    }

    @Test
    public void googlePlayReportsTheItemsButRefusesThePurchase() throws Exception {
        distributionChannel("GooglePlay");
        playStoreInstalled();
        // Only chips_1 is known to the store, so the query for chips_1 and chips_2 returns one
        // item.
        playStore.addSkuDetails("{\"productId\":\"chips_1\",\"title\":\"1M chips\",\"description\":\"d\","
                + "\"price\":\"$0.99\",\"price_currency_code\":\"USD\"}");
        Engine engine = new Engine();
        // getInstance is called only after the channel and the Play Store are set up, because the
        // first call fixes the store until the reset.
        assertSame(GooglePlayAppStore.class, AppStore.getInstance().getClass());

        engine._queryInAppStoreItemDetails(new String[] {"chips_1", "chips_2"});
        assertEquals("items 1 chips_1 $0.99", engine.nextReport());

        engine._startPurchase("chips_1");
        assertEquals("purchase error 4", engine.nextReport());

        // Pending purchases are asked for at login: none were paid.
        AppStore.getInstance().requestPurchases(engine);
        assertEquals("purchases 0", engine.nextReport());
        // Each request produced exactly one report, and nothing else is queued.
        assertTrue(engine.reports.isEmpty());
    }

    @Test
    public void withoutThePlayStoreTheQueryFailsAtOnce() throws Exception {
        distributionChannel("GooglePlay");
        Engine engine = new Engine();
        engine._queryInAppStoreItemDetails(new String[] {"chips_1"});
        assertEquals("items error 1", engine.nextReport());
    }
}
