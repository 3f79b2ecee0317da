package com.evtavio.elmedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.SettingInfo;
import com.evtavio.elmedor.UrlResolver;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.FirstTimeUserExpHelper;
import com.evtavio.elmedor.v2.StartupFlowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Settings and connected accounts as the engine opens them (_openSettings, _showConnectedAccounts)
 * and drives them (_onSettingsChanged, _showWebTag, _showVideoTag, the Twitch state), with the
 * engine's setting tree and the user's taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {SettingsJobsTest.EngineSettings.class, SettingsJobsTest.EngineSettingsScreen.class, SettingsJobsTest.EngineAccounts.class, libelmedor.ShadowUpdateChecker.class, SettingsJobsTest.EngineLicence.class, SettingsJobsTest.EngineFirstTime.class})
public class SettingsJobsTest {

    static final List<String> calls = new ArrayList<>();

    /** The engine's setting tree: one section with a switch, a list and two actions (one disabled). */
    @Implements(SettingsFragment.class)
    public static class EngineSettings {
        static boolean sound = true;

        @Implementation protected long createCPPFacade() { return 7; }
        @Implementation protected SettingInfo[] getMoreRoot() {
            return new SettingInfo[] {new SettingInfo(10, "General", null, null, true, false, SettingInfo.SETTING_SECTION, null, null, false)};
        }
        @Implementation protected SettingInfo[] getItems(int parent) {
            return new SettingInfo[] {
                new SettingInfo(11, "Sound", null, null, true, sound, SettingInfo.SETTING_BOOLEAN, null, null, false),
                new SettingInfo(12, "Language", "English", "en", true, false, SettingInfo.SETTING_LIST,
                        new String[] {"English", "Deutsch"}, new String[] {"en", "de"}, false),
                new SettingInfo(13, "Check for updates", null, null, true, false, SettingInfo.SETTING_ACTION, null, null, false),
                new SettingInfo(14, "Bet history", null, null, false, false, SettingInfo.SETTING_ACTION, null, null, false)};
        }
        @Implementation protected void clickItem(long facade, int tag, String text, boolean check) {
            calls.add("click " + facade + " " + tag + " " + text + " " + check);
            if (tag == 11) {
                sound = check;
            }
        }
    }

    @Implements(SettingsActivity.class)
    public static class EngineSettingsScreen extends ShadowActivity {
        @Implementation protected String getTAG(int tag) { return "mc_setting_" + tag; }
        @Implementation protected String getURL(int tag) { return "https://127.0.0.1/video/" + tag; }
        @Implementation protected String getTitle(int tag) { return "Title " + tag; }
        @Implementation protected String getHintForTag(int tag) { return ""; }
    }

    @Implements(ConnectedAccountsActivity.class)
    public static class EngineAccounts extends ShadowActivity {
        @Implementation protected long createCPPFacade() { return 9; }
        @Implementation protected void getTwitchConnectedState() { calls.add("twitch state"); }
        @Implementation protected void openTwitchAccountLinkingPage(long facade) { calls.add("twitch link " + facade); }
        @Implementation protected void disconnectTwitchAccountLinking() { calls.add("twitch unlink"); }
    }

    /** The engine's licence and startup mode; left unset, the native defaults (none, 0). */
    @Implements(ElmeDorApp.class)
    public static class EngineLicence extends libelmedor.ShadowElmeDorApp {
        static String licence;
        static int startupMode;

        @Implementation protected String getLicense() { return licence; }
        @Implementation protected int getMobileStartupMode() { return startupMode; }
        @Implementation protected void getResolveURL(String url, String client) { calls.add("resolve " + url); }
    }

    /** The engine's first-time screens: no label of its own, so the translated defaults stay. */
    @Implements(FirstTimeUserExpHelper.class)
    public static class EngineFirstTime {
        @Implementation protected String getScreenLabelText(String screen, String key) { return ""; }
    }

    private Application app;

    @Before
    public void start() throws Exception {
        calls.clear();
        EngineSettings.sound = true;
        EngineLicence.licence = null;
        EngineLicence.startupMode = 0;
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object callEngine(Object target, Class<?> type, String name, Object... args) throws Exception {
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Builds the activity that the program started last, as Android would. */
    @SuppressWarnings("unchecked")
    private <T extends ElmeDorActivity> T follow(Class<T> expected) {
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void engineSettingTreeShowsAndItsItemsChangeTheEngineSettings() throws Exception {
        StartFlow.launch();
        callEngine(ElmeDorApp.getInstance(), ElmeDorApp.class, "_openSettings");
        SettingsActivity settings = follow(SettingsActivity.class);
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsfragment);
        PreferenceScreen root = (PreferenceScreen) field(fragment, "rootScreen");
        ListView list = (ListView) field(fragment, "listView");
        assertEquals(0, ((PreferenceGroup) root.getPreference(0)).getPreferenceCount());

        list.performItemClick(null, 0, 0);          // expand "General"
        idle();
        PreferenceGroup general = (PreferenceGroup) root.getPreference(0);
        assertEquals(3, general.getPreferenceCount()); // the disabled action is not shown
        list.performItemClick(null, 1, 0);          // switch sound off
        list.performItemClick(null, 3, 0);          // check for updates
        ListPreference language = (ListPreference) general.getPreference(1);
        language.getOnPreferenceChangeListener().onPreferenceChange(language, "de"); // the user's choice in its list
        assertEquals("de", language.getValue());
        assertEquals(List.of("click 7 11  false", "click 7 13  false", "click 7 12 de false"), calls);

        callEngine(fragment, SettingsFragment.class, "_onSettingsChanged");
        assertFalse(((CheckBoxPreference) ((PreferenceGroup) root.getPreference(0)).getPreference(0)).isChecked());
    }

    @Test
    public void engineWebAndVideoTagsOpenTheirScreens() throws Exception {
        StartFlow.launch();
        callEngine(ElmeDorApp.getInstance(), ElmeDorApp.class, "_openSettings");
        SettingsActivity settings = follow(SettingsActivity.class);
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsfragment);

        callEngine(fragment, SettingsFragment.class, "_showWebTag", 30, 0);
        idle();
        assertTrue(settings.hasDialog(1));
        UrlResolver._update("mc_setting_30", SettingsActivity.class.getName(), "https://127.0.0.1/about");
        idle();
        assertFalse(settings.hasDialog(1));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://127.0.0.1/about", web.getStringExtra("url"));
        assertEquals("Title 30", web.getStringExtra("title"));

        callEngine(fragment, SettingsFragment.class, "_showVideoTag", 40, 2);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://127.0.0.1/video/40", video.getStringExtra("url"));
        assertEquals(2, video.getIntExtra("orientation", 0));
    }

    @Test
    public void settingsClosedBeforeItsPageResolvesOpensNothing() throws Exception {
        StartFlow.launch();
        callEngine(ElmeDorApp.getInstance(), ElmeDorApp.class, "_openSettings");
        idle();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SettingsFragment fragment = (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.settingsfragment);
        callEngine(fragment, SettingsFragment.class, "_showWebTag", 30, 0);
        idle();

        settings.pause().stop().destroy();
        UrlResolver._update("mc_setting_30", SettingsActivity.class.getName(), "https://127.0.0.1/about");
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void connectedAccountsFollowTheEngineTwitchState() throws Exception {
        StartFlow.launch();
        ElmeDorApp.getInstance()._showConnectedAccounts();
        ConnectedAccountsActivity accounts = follow(ConnectedAccountsActivity.class);
        View connect = accounts.findViewById(R.id.twitch_connect);
        View disconnect = accounts.findViewById(R.id.twitch_disconnect);
        TextView id = accounts.findViewById(R.id.twitch_id);

        accounts._handleTwitchConnectionStatusChange(false, null);
        assertTrue(connect.isEnabled());
        assertEquals(View.GONE, disconnect.getVisibility());
        connect.performClick();

        accounts._handleTwitchConnectionStatusChange(true, "streamer42");
        assertEquals(View.GONE, connect.getVisibility());
        assertEquals("streamer42", id.getText().toString());
        disconnect.performClick();

        assertEquals(List.of("twitch state", "twitch link 9", "twitch unlink"), calls);
    }

    @Test
    public void updateCheckItemRunsOneUpdateCheck() throws Exception {
        StartFlow.launch();
        callEngine(ElmeDorApp.getInstance(), ElmeDorApp.class, "_openSettings");
        SettingsActivity settings = follow(SettingsActivity.class);
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsfragment);

        callEngine(fragment, SettingsFragment.class, "_checkForUpdates");
        Object checker = field(fragment, "updateChecker");
        callEngine(fragment, SettingsFragment.class, "_checkForUpdates");
        assertSame(checker, field(fragment, "updateChecker"));
        Fragment dialog = null;
        for (int round = 0; round < 1000 && dialog == null; round++) {
            idle();
            for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
                if (f.getClass().getSimpleName().equals("UpdateDialog") && f.getView() != null) {
                    dialog = f;
                }
            }
            Thread.sleep(10);
        }
        // The engine offers no update location: the on-demand check says so.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.none).getVisibility());
    }

    @Test
    public void responsibleGamingLogosOfTheLicenceShowOnTheStartScreen() throws Exception {
        EngineLicence.licence = "CH";
        EngineLicence.startupMode = 2;
        ElmeDorActivity screen = (ElmeDorActivity) StartFlow.launch();
        assertEquals(StartupFlowActivity.class, screen.getClass());
        ViewGroup logos = screen.findViewById(R.id.rg_logos_container);
        assertEquals(View.VISIBLE, logos.getVisibility());

        screen.findViewById(R.id.rg_button_ch).performClick();
        assertEquals(List.of("resolve Casino_Davos"), calls.subList(calls.size() - 1, calls.size()));
    }
}
