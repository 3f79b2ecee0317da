package com.evtavio.elmedor.room;

import static com.evtavio.elmedor.room.TableEngine.calls;
import static com.evtavio.elmedor.room.TableEngine.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.cocos.GameActivity;
import com.evtavio.elmedor.cocos.TheDealGameActivity;
import com.evtavio.elmedor.net.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Stars Rewards: the opt-in start button, the widget's bar, boost and chest, and the popup's facade texts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {StarsRewardsTest.RewardsApp.class, StarsRewardsTest.Widget.class, StarsRewardsTest.Popup.class})
public class StarsRewardsTest {
    // The shadow below reads this on every call, so the job can flip it from false to true without
    // rebuilding the app shadow.
    static boolean optedIn;

    // This extends TableEngine.App, so the opt-in is still recorded and the other engine answers
    // stay, with rewards mode always on.
    @Implements(ElmeDorApp.class)
    public static class RewardsApp extends TableEngine.App {
        @Implementation
        protected boolean isStarsRewardMode() {
            return true;
        }

        @Implementation
        protected boolean isStarsRewardOptedIn() {
            return optedIn;
        }
    }

    /** The engine's rewards state as the widget reads it: tier 2, 20 of 100 on the bar. */
    @Implements(StarsRewardWidget.class)
    public static class Widget extends ShadowViewGroup {
        @Implementation
        protected long getTierId() {
            return 2;
        }

        @Implementation
        protected int getBarProgress() {
            return 20;
        }

        @Implementation
        protected int getBarTarget() {
            return 100;
        }

        /**
         * The count comes back as plain digits, so the nudge text can be compared with "1".
         */
        @Implementation
        protected String getFormattedDoneBarCount(int count) {
            return String.valueOf(count);
        }

        @Implementation
        protected void playSndBoostStart() {
            calls.add("playSndBoostStart()");
        }

        @Implementation
        protected void playSndChestUnlockNormal() {
            calls.add("playSndChestUnlockNormal()");
        }
    }

    @Implements(StarsRewardPopup.class)
    public static class Popup extends ShadowViewGroup {
        @Implementation
        protected int getBarProgress() {
            return 20;
        }

        @Implementation
        protected int getBarTarget() {
            return 100;
        }

        @Implementation
        protected String getProgress(int barProgress, int barTarget) {
            return barProgress + " of " + barTarget + " points";
        }
    }

    // Advances the main looper's clock by millis and runs the tasks that fall due, so timed
    // animations and delayed steps finish.
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void optInThenWidgetFollowsTheEnginesProgressAndPopupShowsItsTexts() throws Exception {
        TableEngine.start();
        // Reset comes after the start, so calls recorded during the start are dropped and only the
        // game's own calls are checked.
        TableEngine.reset();
        optedIn = false;
        ElmeDorApp app = ElmeDorApp.getInstance();
        engineCalls(app, "_startTheDeal");
        TheDealGameActivity game = Robolectric.buildActivity(TheDealGameActivity.class, TableEngine.nextStartedActivity()).setup().get();
        idle(100);

        StarsRewardWidget widget = (StarsRewardWidget) game.findViewById(R.id.starsreward_widget);
        assertEquals(View.GONE, widget.getVisibility());
        game.findViewById(R.id.start_button_text).performClick();
        // The click only records the opt-in; the engine's acceptance is played below.
        assertEquals("starsRewardOptIn(true)", calls.get(calls.size() - 1));

        // The flag must flip before the mode-changed callback, because the widget reads
        // isStarsRewardOptedIn when it handles it.
        optedIn = true;
        engineCalls(game, "_handleRewardsModeChanged");
        idle(100);
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertEquals(20, widget.widgetProgress);

        // Progress rises with its animation; the next update shows the finished bar on the nudge.
        engineCalls(widget, "_handleStarsRewardsProgress", 2L, 0L, 0, 0L, 60, 100, 1, 0L, 0L, 0, 0, 0, false, 0L, 0L, 0);
        idle(2000);
        assertEquals(60, widget.widgetProgress);
        assertEquals(View.VISIBLE, widget.glow.getVisibility());
        // A boost lifts the boost bar above the main bar.
        engineCalls(widget, "_handleStarsRewardsProgress", 2L, 0L, 10, 0L, 60, 100, 1, 0L, 0L, 0, 0, 0, false, 0L, 0L, 0);
        idle(2000);
        assertTrue(calls.contains("playSndBoostStart()"));
        assertEquals(80, widget.boostProgress);
        assertEquals("1", widget.nudgeView.getText().toString());
        assertEquals(View.VISIBLE, widget.nudgeView.getVisibility());
        // A full bar opens the chest.
        engineCalls(widget, "_handleStarsRewardsProgress", 2L, 0L, 0, 0L, 100, 100, 1, 0L, 0L, 0, 0, 0, false, 0L, 0L, 0);
        idle(3000);
        assertTrue(calls.contains("playSndChestUnlockNormal()"));

        widget.performClick();
        // rewardPopup is a private field of GameActivity, so it is read by reflection from the
        // declaring class.
        Field popupField = GameActivity.class.getDeclaredField("rewardPopup");
        popupField.setAccessible(true);
        StarsRewardPopup popup = (StarsRewardPopup) popupField.get(game);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // The popup takes its bar from its own shadow (20 of 100), not from the 100 the widget was
        // last sent.
        assertEquals("20 of 100 points", ((TextView) popup.findViewById(R.id.progressOld)).getText().toString());
    }
}
