package com.evtavio.elmedor.room;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.SettingInfo;
import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.utils.ActivityQueue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import libelmedor.ShadowElmeDorApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * The engine's side of the table jobs for tests: the program is started as README's start does,
 * engine callbacks are called as JNI calls them, and the native calls that the table screens make
 * are answered plainly (the engine's open tables, no side game) or recorded.
 */
public final class TableEngine {

    /** Native calls the screens made, as "name(args)". */
    public static final List<String> calls = new ArrayList<>();
    /** The table frames the engine holds open. */
    public static long[] frames = new long[0];
    /**
     * These hold the engine state the shadows answer with; reset puts every one back, because
     * statics outlive a single job.
     */
    static long currentFrame;
    static boolean sagEnabled;
    static boolean poolTable;
    static boolean nStacksTournament;
    static boolean cashier;
    static String sideGameUrl;

    private TableEngine() {
    }

    /**
     * The current frame starts as the first open frame, or 0 when none is passed.
     */
    public static void reset(long... openFrames) {
        // The queue is process-wide, and a new process starts with it empty.
        ActivityQueue.getInstance().clear();
        calls.clear();
        // This keeps the caller's array as given; getFrames and getViews return this same array.
        frames = openFrames;
        currentFrame = openFrames.length > 0 ? openFrames[0] : 0;
        sagEnabled = false;
        poolTable = false;
        nStacksTournament = false;
        cashier = false;
        sideGameUrl = "";
    }

    /** Runs the start to the first screen, as README's start does. */
    public static Activity start() throws Exception {
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        return StartFlow.launch();
    }

    /** Calls a Java method as the engine does through JNI: by name, private or not, on the main thread. */
    public static Object engineCalls(Object target, String name, Object... args) throws Exception {
        // getDeclaredMethods lists only one class's own methods, so the walk goes up through the
        // superclasses to find callbacks declared on a parent.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                // Matching is by name and argument count only. Wrapper arguments are unboxed, and
                // widened where needed, to the primitive parameters by Method.invoke.
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    Object result = method.invoke(target, args);
                    // Tasks the callback posts to the main looper run before the caller asserts.
                    shadowOf(Looper.getMainLooper()).idle();
                    return result;
                }
            }
        }
        // Reached only when no class in the hierarchy declares a method with that name and count.
        throw new NoSuchMethodException(name);
    }

    /** The activity the program started last. */
    public static Intent nextStartedActivity() {
        // Idling first lets a start that was posted to the main looper be recorded. Each call
        // takes the next recorded intent off the list.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void record(String call) {
        calls.add(call);
    }

    /**
     * The app-level answers for table jobs; opt-in and side-game registration are recorded rather
     * than run.
     */
    @Implements(ElmeDorApp.class)
    public static class App extends ShadowElmeDorApp {
        @Implementation
        protected String getIceTitle() {
            return "";
        }

        @Implementation
        protected boolean isCashierEnabled() {
            return cashier;
        }

        @Implementation
        protected void starsRewardOptIn(boolean optIn) {
            record("starsRewardOptIn(" + optIn + ")");
        }

        @Implementation
        protected void registerSag(int tabIndex) {
            record("registerSag(" + tabIndex + ")");
        }
    }

    @Implements(PYRWebView.class)
    public static class Web extends ShadowWebView {
        @Implementation
        protected static String getGlobalHandlerNames() {
            return "";
        }
    }

    @Implements(RoomActivity.class)
    public static class Room extends ShadowActivity {
        @Implementation
        protected long createCPPFacade() {
            // A fixed handle, distinct from the 200 that RoomCocos returns.
            return 100;
        }

        /** The engine's time limit for loading the Bet of the Day widget. */
        @Implementation
        protected static long maxBotDWidgetLoadingTimeOutPeriodMillis() {
            return 10_000;
        }

        @Implementation
        protected long[] getFrames() {
            return frames;
        }

        @Implementation
        protected void setCurrentFrame(long frame) {
            // The frame is stored before it is recorded, so later getCurrentFrame calls see it.
            currentFrame = frame;
            record("setCurrentFrame(" + frame + ")");
        }

        @Implementation
        protected long getCurrentFrame() {
            return currentFrame;
        }

        @Implementation
        protected SettingInfo[] getTableRoot() {
            return new SettingInfo[0];
        }

        @Implementation
        protected String getSideGameURL() {
            return sideGameUrl;
        }

        @Implementation
        protected boolean isPoolTable() {
            return poolTable;
        }

        @Implementation
        protected boolean isFastDepositAllowed() {
            // Fast deposit follows the same switch as the cashier.
            return cashier;
        }

        @Implementation
        protected boolean isNStacksTourn() {
            return nStacksTournament;
        }

        @Implementation
        protected boolean showAddStacks() {
            // Add-stacks is offered exactly when the table is an N-stacks tournament.
            return nStacksTournament;
        }

        @Implementation
        protected void tryClose(long frame) {
            record("tryClose(" + frame + ")");
        }

        @Implementation
        protected void performBuyInAction() {
            record("performBuyInAction()");
        }

        @Implementation
        protected void tournAddStacks() {
            record("tournAddStacks()");
        }

        @Implementation
        protected void sendFastDepositSignal() {
            record("sendFastDepositSignal()");
        }

        @Implementation
        protected void addSimilarTable(long facade) {
            record("addSimilarTable(" + facade + ")");
        }

        @Implementation
        protected void addSimilarTableRequest() {
            record("addSimilarTableRequest()");
        }
    }

    /** The engine's choice of table screen: the Cocos2d-x one. */
    @Implements(ElmeDorApp.class)
    public static class CocosApp extends App {
        @Implementation
        protected boolean useCocosTable() {
            return true;
        }
    }

    @Implements(RoomActivityCocos.class)
    public static class RoomCocos extends ShadowActivity {
        @Implementation
        protected long createCPPFacade() {
            return 200;
        }

        @Implementation
        protected long[] getViews() {
            // The Cocos screen sees the same open frames as its views, and shares currentFrame
            // with the other screen.
            return frames;
        }

        @Implementation
        protected void setCurrentFrame(long view) {
            currentFrame = view;
            record("setCurrentFrame(" + view + ")");
        }

        @Implementation
        protected long getCurrentView() {
            return currentFrame;
        }

        @Implementation
        protected SettingInfo[] getTableRoot() {
            return new SettingInfo[0];
        }

        @Implementation
        protected void startPokerGame() {
            record("startPokerGame()");
        }
    }

    @Implements(TableDisplayCocos.class)
    public static class DisplayCocos extends org.robolectric.shadows.ShadowViewGroup {
        @Implementation
        protected long createCPPFacade(long tableId) {
            // The facade handle equals the table id, so recorded calls show which table's facade
            // made them.
            return tableId;
        }

        @Implementation
        protected String getSideGameURL(long facade) {
            return "";
        }
    }

    @Implements(TableDisplay.class)
    public static class Display extends org.robolectric.shadows.ShadowViewGroup {
        @Implementation
        protected long createCPPFacade(long frame) {
            // The facade handle equals the frame, so recorded slider calls carry the frame number.
            return frame;
        }

        @Implementation
        protected boolean isSagEnabled() {
            return sagEnabled;
        }

        @Implementation
        protected void updateSliderAction(long facade, long value) {
            record("updateSliderAction(" + facade + "," + value + ")");
        }

        @Implementation
        protected void clickSliderTag(long facade, long tag) {
            record("clickSliderTag(" + facade + "," + tag + ")");
        }
    }
}
