package com.evtavio.elmedor.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.StartFlow;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the engine (libelmedor) for the home jobs: the logged-in start, the quick-seat pages it
 * builds, and test-local shadows that record the native open-calls the home screen makes.
 */
public final class HomeEngine {
    /** Native calls made by the program, in order, as "name" or "name:arg,...". */
    public static final List<String> calls = new ArrayList<>();
    /** Per quick-seat page: {pageId, title, actionTitle, actionType}. */
    public static final List<Object[]> pages = new ArrayList<>();
    /**
     * Engine answers read by the shadows below; reset puts them all back.
     */
    public static int selectedPage;
    public static String balance = "";
    public static boolean casinoVisible;
    public static boolean sportsAvailable;
    public static boolean vegasAvailable;
    public static boolean asiaGamingVisible;
    public static boolean dfsEnabled;
    /** The home screen's controller, to pause and resume it as Android does. */
    public static ActivityController<?> home;

    private HomeEngine() {
    }

    /** Runs the start, logs in as the engine does and follows the redirect; returns the home. */
    public static HomeActivityV2 logIn() throws Exception {
        HomeActivityV2 home = logIn(start());
        // The login's own calls are cleared, so a job sees only what happens on the home.
        calls.clear();
        return home;
    }

    /** Runs the start to the logged-out screen the user sees. */
    public static Activity start() throws Exception {
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        return StartFlow.launch();
    }

    /** The engine logs the user in on the given screen, which then redirects; returns the home. */
    public static HomeActivityV2 logIn(Activity login) throws Exception {
        // Authentication is set first, because the redirect below decides by it where to go.
        callEngine(ElmeDorApp.getInstance(), "_setAuthenticated", true);
        if (casinoVisible) {
            // The engine starts the casino library for an account that sees the casino.
            callEngine(com.evtavio.elmedor.casino.CasinoLibManager.class, "_start", 2, 1, 1);
        }
        // redirectIfNeeded is private on ElmeDorActivity, so it is looked up on that class and
        // invoked on the login screen.
        Method redirect = ElmeDorActivity.class.getDeclaredMethod("redirectIfNeeded");
        redirect.setAccessible(true);
        redirect.invoke(login);
        // A ClassCastException here means the redirect started a screen other than the home.
        return (HomeActivityV2) follow();
    }

    /** Builds the next activity the program started, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Idling before reading lets a posted start be recorded. Idling after setup runs what the
        // new screen posts while it starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // If nothing was started, next is null and this line throws.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (controller.get() instanceof HomeActivityV2) {
            home = controller;
        }
        return controller.get();
    }

    /** Calls a Java callback by name on the main thread, as JNI does. */
    public static Object callEngine(Object target, String name, Object... args) throws Exception {
        // A Class target means a static callback: the walk starts at that class and invoke gets a
        // null receiver.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // Tasks the callback posts run before the result is returned.
                    Object result = m.invoke(target instanceof Class ? null : target, args);
                    shadowOf(Looper.getMainLooper()).idle();
                    return result;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Builds through the first declared constructor with the given argument count, private or not,
     * so a handle wrapper can be made around a plain long.
     */
    static <T> T construct(Class<T> type, Object... args) throws Exception {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                c.setAccessible(true);
                return type.cast(c.newInstance(args));
            }
        }
        throw new NoSuchMethodException(type.getName());
    }

    public static void reset() {
        calls.clear();
        pages.clear();
        selectedPage = 0;
        balance = "";
        // One chained assignment clears all five visibility flags.
        casinoVisible = sportsAvailable = vegasAvailable = asiaGamingVisible = dfsEnabled = false;
    }

    /** The engine's app-level answers and the open-calls it is asked for. */
    @Implements(ElmeDorApp.class)
    public static class App extends libelmedor.ShadowElmeDorApp {
        // The licence the session runs under.
        @Implementation protected String getLicense() { return "COM"; }
        @Implementation protected boolean isCasinoVisibleNative() { return casinoVisible; }
        @Implementation protected boolean isAsiaGamingVisible() { return asiaGamingVisible; }
        @Implementation protected boolean isVegasEnabled() { return vegasAvailable; }
        @Implementation protected boolean isSportsEnabled() { return sportsAvailable; }
        @Implementation protected boolean isDFSEnabled() { return dfsEnabled; }
        // This account's offer: play chips for sale, the poker lobby and My Stars.
        @Implementation protected boolean isFreemiumEnabled() { return true; }
        @Implementation protected boolean showMobilePokerLobby() { return true; }
        @Implementation protected boolean isMyStarsEnabled() { return true; }
        @Implementation protected void openDeposit() { calls.add("openDeposit"); }
        @Implementation protected void openFreemium() { calls.add("openFreemium"); }
        @Implementation protected void refillPlayMoney() { calls.add("refillPlayMoney"); }
        @Implementation protected void openVegasLobby() { calls.add("openVegasLobby"); }
        @Implementation protected void openAsiaGamingTab() { calls.add("openAsiaGamingTab"); }
        @Implementation protected void openCashier() { calls.add("openCashier"); }
        @Implementation protected void showAccountInfoDialog() { calls.add("showAccountInfoDialog"); }
        @Implementation protected void toggleLoginState(boolean autoTest) { calls.add("toggleLoginState:" + autoTest); }
        @Implementation protected void updateRateMeInfo(int rating) { calls.add("updateRateMeInfo:" + rating); }
        /**
         * Recorded as "host,query,names=values", with names and values each joined by "&". For
         * example, names id and ref with values 42 and "" give "id&ref=42&".
         */
        @Implementation protected void handleApplicationURL(String host, String query, String[] names, String[] values) {
            calls.add("handleApplicationURL:" + host + "," + query + "," + String.join("&", names) + "=" + String.join("&", values));
        }
    }

    /** The home facade's balance line, as the engine formats it for each money mode. */
    @Implements(HomeActivityV2.class)
    public static class Home extends org.robolectric.shadows.ShadowActivity {
        /**
         * The balance is prefixed by money mode: with balance "10", play money shows "PM 10" and
         * real money "RM 10".
         */
        @Implementation protected String getBalanceString(boolean playMoney) { return (playMoney ? "PM " : "RM ") + balance; }
    }

    /** The engine's tooltip numbering: 1 to 12 in the order TooltipId declares them. */
    @Implements(com.evtavio.elmedor.utils.TooltipManagerHelper.TooltipId.class)
    public static class Tooltips {
        @Implementation protected static int getTooltipSAGHome1() { return 1; }
        @Implementation protected static int getTooltipCashHome1() { return 2; }
        @Implementation protected static int getTooltipMTTHome1() { return 3; }
        @Implementation protected static int getTooltipZOOMHome1() { return 4; }
        @Implementation protected static int getTooltipSNGHome1() { return 5; }
        @Implementation protected static int getTooltipBTCHome1() { return 6; }
        @Implementation protected static int getTooltipKOPOKERHome1() { return 7; }
        @Implementation protected static int getTooltipPlayHomeReturn1() { return 8; }
        @Implementation protected static int getTooltipPlayHomeReturn2() { return 9; }
        @Implementation protected static int getTooltipAnyHomeReturn1() { return 10; }
        @Implementation protected static int getTooltipAnyHomeReturn2() { return 11; }
        @Implementation protected static int getTooltipAnyHomeReturn3() { return 12; }
    }

    /** The engine registers no global JavaScript bridge for the lobbies' web views. */
    @Implements(com.evtavio.elmedor.PYRWebView.class)
    public static class WebBridges extends org.robolectric.shadows.ShadowWebView {
        @Implementation protected static String getGlobalHandlerNames() { return ""; }
    }

    /** The quick-seat pages the engine builds: criteria handle 1000, page handle = index in pages. */
    @Implements(QuickSeatManager.class)
    public static class Manager {
        /**
         * The criteria wrap handle 1000L; the Criteria shadow ignores the handle, since there is
         * only one.
         */
        @Implementation protected QuickSeatCriteria getPages() throws Exception { return construct(QuickSeatCriteria.class, 1000L); }
    }

    @Implements(QuickSeatCriteria.class)
    public static class Criteria {
        @Implementation protected int getValuesCount(long h) { return pages.size(); }
        @Implementation protected int getSelectedValueIndex(long h) { return selectedPage; }
        /**
         * Selection is stored in selectedPage, so the next getSelectedValueIndex returns it.
         */
        @Implementation protected void selectValueAtIndex(long h, int index) { selectedPage = index; }
        @Implementation protected QuickSeatPage getPageValueAtIndex(long h, int index) throws Exception {
            // The page handle is its index in pages, passed as a long to match the page
            // constructor.
            return construct(QuickSeatPage.class, (long) index);
        }
    }

    @Implements(QuickSeatPage.class)
    public static class Page {
        /**
         * A handle past the end of pages throws IndexOutOfBoundsException.
         */
        private static Object[] page(long h) { return pages.get((int) h); }
        /**
         * Elements 0 and 3 must be Integers, or these casts throw.
         */
        @Implementation protected int getPageId(long h) { return (Integer) page(h)[0]; }
        @Implementation protected String getTitle(long h) { return (String) page(h)[1]; }
        @Implementation protected String getActionTitle(long h) { return (String) page(h)[2]; }
        @Implementation protected int getActionType(long h) { return (Integer) page(h)[3]; }
        @Implementation protected String getActionTitle2(long h) { return ""; }
        @Implementation protected String getActionTitleGAString(long h) { return ""; }
        @Implementation protected String getFilterDescription(long h, int i) { return ""; }
        /**
         * The recorded call carries the pageId, not the handle.
         */
        @Implementation protected void invokeCriteriaAction(long h) { calls.add("invokeCriteriaAction:" + page(h)[0]); }
    }
}
