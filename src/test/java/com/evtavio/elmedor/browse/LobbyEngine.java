package com.evtavio.elmedor.browse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.lobby.LobbyActivity;
import com.evtavio.elmedor.lobby.LobbyFragment;
import com.evtavio.elmedor.lobby.MorphViewProvider;
import com.evtavio.elmedor.lobby.PppBuyInTierInfo;
import com.evtavio.elmedor.lobby.PppEntry;
import com.evtavio.elmedor.lobby.PppInfo;
import com.evtavio.elmedor.lobby.ProgressivePlusLobbyView;
import com.evtavio.elmedor.lobby.SpinAndGoViewProvider;
import com.evtavio.elmedor.lobby.TournamentFragment;
import com.evtavio.elmedor.v2.QuickSeatCriteria;
import com.evtavio.elmedor.v2.QuickSeatManager;
import com.evtavio.elmedor.v2.QuickSeatPage;
import com.evtavio.elmedor.v2.QuickSeatTournamentTicket;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowScrollView;

/**
 * Plays the engine (libelmedor) for the lobby, browse, search, tournament, quick seat and avatar
 * jobs: test-local shadows answer the native getters with a small model of the engine's data and
 * record, in {@link #calls}, each native call the screens make. The job tests extend this class,
 * so they run with the same shadows and share one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {LobbyEngine.App.class, LobbyEngine.Lobby.class, LobbyEngine.LobbyScreen.class, LobbyEngine.Ppp.class, LobbyEngine.Sag.class, LobbyEngine.Morph.class, LobbyEngine.Browse.class, LobbyEngine.Search.class, LobbyEngine.SearchScreen.class, LobbyEngine.Results.class, LobbyEngine.Tournament.class, LobbyEngine.QsManager.class, LobbyEngine.QsCriteria.class, LobbyEngine.QsPage.class, LobbyEngine.QsTicket.class})
public abstract class LobbyEngine {
    public static final List<String> calls = new ArrayList<>();
    /** The lobby category the engine has selected, and its selected Spin & Go ticket. */
    public static long category;
    public static int currentSag;
    public static long selectedAvatar;
    /** Quick seat criteria by handle: their formatted values and selected index. */
    public static final Map<Long, String[]> values = new HashMap<>();
    public static final Map<Long, Integer> selected = new HashMap<>();

    /** Starts the program as Android does, up to the first screen a user sees. */
    public static ElmeDorApp startProgram() throws Exception {
        calls.clear();
        values.clear();
        selected.clear();
        category = 1;
        currentSag = 0;
        selectedAvatar = 0;
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        StartFlow.launch();
        return ElmeDorApp.getInstance();
    }

    /** Calls a Java method by name as JNI does (private ones too). */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String last() {
        return calls.get(calls.size() - 1);
    }

    /** Builds one of the engine's handle-wrapping objects, as JNI does. */
    public static <T> T construct(Class<T> type, long handle) {
        try {
            Constructor<T> c = type.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            return c.newInstance(handle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @DoNotInstrument
    @Implements(ElmeDorApp.class)
    public static class App extends libelmedor.ShadowElmeDorApp {
        @Implementation protected String getLicense() { return "COM"; }
        @Implementation protected boolean sharedVisibilityGameAvailable(boolean playMoney, String mask) { return true; }
        @Implementation protected int getCurrentSag(int slot) { return currentSag; }
        @Implementation protected void setCurrentSag(int index, int slot) { currentSag = index; calls.add("setCurrentSag " + index + " " + slot); }
        @Implementation protected void registerSag(int slot) { calls.add("registerSag " + slot); }
        @Implementation protected void openPowerUpsTutorial() { calls.add("openPowerUpsTutorial"); }
        @Implementation protected long getSelectedPwupAvatarId() { return selectedAvatar; }
        @Implementation protected void setSelectedPwupAvatarId(long id) { selectedAvatar = id; }
    }

    /**
     * The lobby's categories and criteria. A new category value makes the engine send the new
     * criteria at once (_updateCriteria), as LobbyFragment.onClick expects.
     */
    @DoNotInstrument
    @Implements(LobbyFragment.class)
    public static class Lobby {
        @RealObject LobbyFragment real;
        @Implementation protected String[] getCategoryPossibleLabels() { return new String[] {"Cash", "SNG", "PPP", "Power Up", "Zoom"}; }
        @Implementation protected long[] getCategoryPossibleValues() { return new long[] {1, 4, 9, 8, 11}; }
        @Implementation protected long getCategoryValue() { return category; }
        @Implementation protected void setCategoryValue(long facade, long value) throws Exception {
            category = value;
            calls.add("setCategoryValue " + value);
            call(real, "_updateCriteria");
        }
        @Implementation protected int getCriteriaCount(long cat) { return cat == 1 ? 2 : 0; }
        @Implementation protected int getCriteriaType(long cat, int index) { return 2; }
        @Implementation protected String getCriteriaTitle(long cat, int index) { return "Stakes"; }
        @Implementation protected String[] getCriteriaPossibleLabels(long cat, int index) { return new String[] {"Micro", "Low"}; }
        @Implementation protected long[] getCriteriaPossibleValues(long cat, int index) { return new long[] {10, 20}; }
        @Implementation protected long getCriteriaValue(long cat, int index) { return 10; }
        @Implementation protected boolean shouldShowCriteriaSelection(long cat, int index) { return true; }
        @Implementation protected void setCriteriaValue(long facade, int index, long value) { calls.add("setCriteriaValue " + index + " " + value); }
        @Implementation protected boolean isProgressiveLobbyShown() { return true; }
    }

    @DoNotInstrument
    @Implements(LobbyActivity.class)
    public static class LobbyScreen extends ShadowActivity {
        @Implementation protected void playNow() { calls.add("playNow"); }
        @Implementation protected String getSpinGoTitle() { return "Spin & Go"; }
    }

    /** One Progressive Plus game with two buy-in tiers and an entry the player may buy back. */
    @DoNotInstrument
    @Implements(ProgressivePlusLobbyView.class)
    public static class Ppp extends ShadowScrollView {
        @Implementation protected PppInfo[] getPppInfos() {
            PppBuyInTierInfo[] tiers = {new PppBuyInTierInfo(1, "$5+$0.50", 500, 50), new PppBuyInTierInfo(2, "$20+$2", 2000, 200)};
            return new PppInfo[] {new PppInfo(7, 1, true, "PPP Hold'em", false, tiers, 1, 0, false, 3, 0, "")};
        }
        @Implementation protected PppEntry[] getPppEntries() {
            return new PppEntry[] {new PppEntry(7, 70, PppEntry.ePppEntryStatus_Ready, "$12.40", "$12.90", 1240, true, 0, 2, 740, "$7.40", "s", "o")};
        }
        @Implementation protected void registerPpp(int pppId, int tier) { calls.add("registerPpp " + pppId + " " + tier); }
        @Implementation protected void unregisterPppEntry(long entry) { calls.add("unregisterPppEntry " + entry); }
    }

    @DoNotInstrument
    @Implements(SpinAndGoViewProvider.class)
    public static class Sag {
        @Implementation protected String getDefaultDescription() { return ""; }
        @Implementation protected boolean isPowerUpTutorialVisible() { return true; }
    }

    /** The engine's texts for the Zoom (morph) category. */
    @DoNotInstrument
    @Implements(MorphViewProvider.class)
    public static class Morph {
        @Implementation protected String getMorphTaglineText(int index) { return "Fast-fold poker"; }
        @Implementation protected String getMorphTooltipText(int index) { return "Fold and get a new hand at once."; }
    }

    @DoNotInstrument
    @Implements(BrowseViewProvider.class)
    public static class Browse {
        @Implementation protected String getMorphTabName(long facade) { return "Zoom Hold'em"; }
        @Implementation protected void requestItemsNative(int count) { calls.add("requestItems " + count); }
        @Implementation protected void openTable(long facade, int position) { calls.add("openTable " + position); }
    }

    @DoNotInstrument
    @Implements(SearchFragment.class)
    public static class Search {
        @Implementation protected void findPlayer(String name) { calls.add("findPlayer " + name); }
        @Implementation protected void findTournament(long id) { calls.add("findTournament " + id); }
    }

    @DoNotInstrument
    @Implements(SearchActivity.class)
    public static class SearchScreen extends ShadowActivity {
        @Implementation protected void requestTournaments(String criteria, int count) { calls.add("requestTournaments " + criteria + " " + count); }
    }

    /** The engine's rows behind the items handle 77 of a player search. */
    @DoNotInstrument
    @Implements(ResultsFragment.class)
    public static class Results {
        @Implementation protected ListItem[] prepareItems(long facade, long handle) {
            return handle != 77 ? new ListItem[0] : new ListItem[] {
                new ListItemTournament("Sunday Million", "$109", "Registering", "1200 players", 0, "", false, 4711, 0, "mtt4711", false, "")};
        }
        @Implementation protected void openTournament(long facade, String server, int id, String player) {
            calls.add("openTournament " + server + " " + id + " " + player);
        }
        @Implementation protected void requestTournaments(String criteria, int count) { calls.add("requestTournaments " + criteria + " " + count); }
    }

    @DoNotInstrument
    @Implements(TournamentFragment.class)
    public static class Tournament {
        @Implementation protected long createCPPFacade(String server, String object, int id) {
            calls.add("tournament " + server + " " + object + " " + id);
            return 1;
        }
        @Implementation protected String getWarningMessage(long facade, boolean tablet) { return ""; }
        @Implementation protected void willShowTab(long facade, int tab) { calls.add("willShowTab " + tab); }
        @Implementation protected void performRegister(long facade) { calls.add("register"); }
        @Implementation protected void performUnregister(long facade) { calls.add("unregister"); }
        @Implementation protected void performPlay(long facade) { calls.add("play"); }
        @Implementation protected void openTournament(long facade, String server, int id) { calls.add("openTournament " + server + " " + id); }
    }

    /** Quick seat: criteria handle 100 holds the pages, page handle 1 is cash games, 2 tournaments. */
    public static final long PAGES = 100, GAME = 11, TABLE_TYPE = 12, BUY_IN = 13, STAKES = 14, TABLE_SIZE = 15, NO_TABLE_TYPES = 22, TICKETS = 21;

    static QuickSeatCriteria criteria(long handle) {
        return construct(QuickSeatCriteria.class, handle);
    }

    @DoNotInstrument
    @Implements(QuickSeatManager.class)
    public static class QsManager {
        @Implementation protected QuickSeatCriteria getPages() { return criteria(PAGES); }
    }

    @DoNotInstrument
    @Implements(QuickSeatCriteria.class)
    public static class QsCriteria {
        @Implementation protected int getValuesCount(long h) { return values.get(h).length; }
        @Implementation protected int getSelectedValueIndex(long h) { return selected.getOrDefault(h, 0); }
        @Implementation protected void selectValueAtIndex(long h, int index) { selected.put(h, index); calls.add("select " + h + " " + index); }
        @Implementation protected String formatValueAtIndex(long h, int index, boolean compact) { return values.get(h)[index]; }
        @Implementation protected String formatSelectedValue(long h, boolean localised) { return values.get(h)[getSelectedValueIndex(h)]; }
        @Implementation protected QuickSeatPage getPageValueAtIndex(long h, int index) { return construct(QuickSeatPage.class, index + 1); }
        @Implementation protected QuickSeatTournamentTicket getTournamentTicketValueAtIndex(long h, int index) {
            return construct(QuickSeatTournamentTicket.class, 201 + index);
        }
    }

    @DoNotInstrument
    @Implements(QuickSeatPage.class)
    public static class QsPage {
        @Implementation protected int getPageId(long h) { return h == 1 ? QuickSeatPage.ringGame : QuickSeatPage.tournament; }
        @Implementation protected String getTitle(long h) { return h == 1 ? "Cash Games" : "Tournaments"; }
        @Implementation protected QuickSeatCriteria getGameCriteria(long h) { return h == 1 ? criteria(GAME) : null; }
        @Implementation protected QuickSeatCriteria getTableTypeCriteria(long h) { return criteria(h == 1 ? TABLE_TYPE : NO_TABLE_TYPES); }
        @Implementation protected QuickSeatCriteria getBuyInCriteria(long h) { return h == 1 ? criteria(BUY_IN) : null; }
        @Implementation protected QuickSeatCriteria getStakesCriteria(long h) { return h == 1 ? criteria(STAKES) : null; }
        @Implementation protected QuickSeatCriteria getTableSizeCriteria(long h) { return h == 1 ? criteria(TABLE_SIZE) : null; }
        @Implementation protected QuickSeatCriteria getCriteriaContainer(long h) { return h == 2 ? criteria(TICKETS) : null; }
        @Implementation protected boolean getShowMore(long h) { return true; }
        @Implementation protected String getActionTitle(long h) { return "Play Now"; }
        @Implementation protected String getActionTitle2(long h) { return ""; }
        @Implementation protected String getPageDescription(long h) { return ""; }
        @Implementation protected String getFilterDescription(long h, int index) { return ""; }
        @Implementation protected String getPoolBlockInfo2(long h) { return ""; }
    }

    @DoNotInstrument
    @Implements(QuickSeatTournamentTicket.class)
    public static class QsTicket {
        @Implementation protected String title(long h) { return h == 201 ? "Sunday Million" : "Daily Bigs"; }
        @Implementation protected String reentry(long h) { return ""; }
        @Implementation protected int getButtonAction(long h) { return h == 201 ? QuickSeatPage.registerAction : QuickSeatPage.unRegisterAction; }
        @Implementation protected String getButtonTitle(long h) { return h == 201 ? "Register" : "Unregister"; }
        @Implementation protected String getButtonTitleGAString(long h) { return ""; }
        @Implementation protected void invokeCriteriaAction(long h) { calls.add("ticket " + h); }
    }
}
