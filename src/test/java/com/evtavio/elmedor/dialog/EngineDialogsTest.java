package com.evtavio.elmedor.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.advanced.AccountInfoDialog;
import com.evtavio.elmedor.dialog.advanced.AccountInfoItem;
import com.evtavio.elmedor.dialog.advanced.AdvancedDialog;
import com.evtavio.elmedor.dialog.advanced.BasePyrWebViewDialog;
import com.evtavio.elmedor.dialog.advanced.ConfirmLimitsDialog;
import com.evtavio.elmedor.dialog.advanced.DepositLimitQuestionaireDialog;
import com.evtavio.elmedor.dialog.advanced.MessageBoxDialog;
import com.evtavio.elmedor.dialog.advanced.MigrationPagesDialog;
import com.evtavio.elmedor.dialog.advanced.TournamentRegistrationDialog;
import com.evtavio.elmedor.home.ConnectedAccountsActivity;
import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.lobby.LobbyActivity;
import com.evtavio.elmedor.v2.LoginActivity;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.ComboBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import libelmedor.ShadowElmeDorApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine opens dialogs by name through DialogFactory._createDialog and then drives them through
 * the BackendDialog calls; the dialogs answer with the native clickSource/changeSource/openLink/
 * closeDialog calls, which the shadows here record as the engine would receive them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {EngineDialogsTest.Engine.class, EngineDialogsTest.EngineMsgBox.class, EngineDialogsTest.EngineAccountInfo.class, EngineDialogsTest.EngineQuestionnaire.class, EngineDialogsTest.EngineTournRegistration.class, EngineDialogsTest.EngineLicence.class})
public class EngineDialogsTest {

    /** The engine's side of AdvancedDialog: records each call and answers list and tag queries. */
    @Implements(AdvancedDialog.class)
    public static class Engine {
        static final List<String> calls = new ArrayList<>();
        static final Map<String, String[][]> lists = new HashMap<>();
        static final Map<String, String> tagTexts = new HashMap<>();

        @Implementation protected void createDialog(long h) { calls.add("create " + h); }
        @Implementation protected void clickSource(long h, String t) { calls.add("click " + h + " " + t); }
        @Implementation protected void changeSource(long h, String t) { calls.add("change " + h + " " + t); }
        @Implementation protected void openLink(long h, String t) { calls.add("link " + h + " " + t); }
        @Implementation protected void closeDialog(long h, boolean destroyed) { calls.add("close " + h + " " + destroyed); }
        @Implementation protected int getListRowCount(long h, String list) {
            // An unknown list reports zero rows.
            return lists.containsKey(list) ? lists.get(list).length : 0;
        }
        /** Callers pass the row before the column. */
        @Implementation protected String getListText(long h, String list, int row, int column) {
            // Only lists the test put in the map can be read.
            return lists.get(list)[row][column];
        }
        @Implementation protected String inflateDialogTag(long h, String tag) {
            // A tag with no text set reads as an empty string.
            return tagTexts.containsKey(tag) ? tagTexts.get(tag) : "";
        }
    }

    @Implements(MessageBoxDialog.class)
    public static class EngineMsgBox extends Engine {
        @Implementation protected String getMsgBoxDontShowPrompt(long h) { return "Don't show again"; }
        @Implementation protected String getMsgBoxConfirmPrompt(long h) { return ""; }
        @Implementation protected int getMsgBoxButtonsCount(long h) { return 2; }
        /**
         * Two buttons, of which only the first, index 0, is green.
         */
        @Implementation protected boolean isMsgBoxButtonGreen(long h, int i) { return i == 0; }
        /**
         * Records the button index the dialog sends.
         */
        @Implementation protected void clickMsgBoxButton(long h, int i) { calls.add("msgbox " + h + " " + i); }
    }

    @Implements(AccountInfoDialog.class)
    public static class EngineAccountInfo extends Engine {
        @Implementation protected AccountInfoItem[] retrieveAccountInfo() {
            // One item holding one label and value pair.
            AccountInfoItem item = new AccountInfoItem("Balance", "", 1);
            item.labels[0] = "Cash";
            item.values[0] = "$10.00";
            return new AccountInfoItem[] {item};
        }
    }

    @Implements(DepositLimitQuestionaireDialog.class)
    public static class EngineQuestionnaire extends Engine {
        /**
         * No questions, so the dialog opens with an empty question list.
         */
        @Implementation protected Object[][] getQuestions(long h) { return new Object[0][]; }
    }

    @Implements(TournamentRegistrationDialog.class)
    public static class EngineTournRegistration extends Engine {
        /**
         * Requires a password, so the dialog shows its password field.
         */
        @Implementation protected boolean TournamentRegistrationPasswordRequired(long h) { return true; }
    }

    @Implements(ElmeDorApp.class)
    public static class EngineLicence extends ShadowElmeDorApp {
        /**
         * Static and reset to "UK" before each test; tests set "IT" to reach the Italian layout.
         */
        static String licence = "UK";

        @Implementation protected String getLicense() { return licence; }
    }

    private ElmeDorActivity activity;

    @Before
    public void start() throws Exception {
        // Clears the engine state left by the previous test.
        Engine.calls.clear();
        Engine.lists.clear();
        Engine.tagTexts.clear();
        EngineLicence.licence = "UK";
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        activity = (ElmeDorActivity) StartFlow.launch();
    }

    private AdvancedDialog open(String name, long handle) {
        // The cast holds only for names that map to an AdvancedDialog.
        GenericDialog dialog = DialogFactory._createDialog(activity, name, handle);
        idle();
        return (AdvancedDialog) dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyRegisteredNameOpensItsDialogForTheEngine() {
        // Each dialog gets its own handle from 1001 up, so fragment tags and engine calls are not
        // mixed up between dialogs.
        long handle = 1000;
        for (Map.Entry<String, DialogFactory.DialogInfo> entry : DialogFactory.dialogs.entrySet()) {
            String name = entry.getKey();
            DialogFactory.DialogInfo info = entry.getValue();
            if (name.equals("LOGIN")) {
                continue; // opened inside the login screen (the login job) or as one, below
            }
            handle++;
            GenericDialog dialog = DialogFactory._createDialog(activity, name, handle);
            idle();
            assertNotNull(name, dialog);
            assertSame(name, info.dialogClass, dialog.getClass());
            Bundle args = dialog.getArguments();
            assertEquals(name, info.layoutId, args.getInt("layoutId"));
            assertEquals(name, handle, args.getLong("cppDialog"));
            assertArrayEquals(name, info.ignoredWidgets, args.getStringArray("ignoredWidgets"));
            assertEquals(name, info.width, args.getFloat("width"), 0f);
            // The fragment tag is "_dialog_" + layoutId + "_" + handle + "_", for example handle
            // 1001 with layout L gives "_dialog_L_1001_".
            assertSame(name, dialog, activity.getSupportFragmentManager()
                    .findFragmentByTag("_dialog_" + info.layoutId + "_" + handle + "_"));
            assertTrue(name, dialog.getDialog().isShowing());
            if (dialog instanceof AdvancedDialog) {
                assertTrue(name, Engine.calls.contains("create " + handle));
            }
            // Destroyed before the next one opens, so only one dialog is ever shown.
            DialogFactory.destroyDialog(activity, info.layoutId, handle);
        }
        // 162 dialogs opened, which is every registered name except LOGIN.
        assertEquals(162, handle - 1000);

        // An unknown name opens nothing: null comes back and no fragment is added.
        assertNull(DialogFactory._createDialog(activity, "NO-SUCH-DIALOG", 7));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("_dialog_0_7_"));
    }

    @Test
    public void taggedWidgetsSendClicksChangesAndCloseToTheEngine() {
        AdvancedDialog dialog = open("TOURNREGISTRATION", 21);
        View content = dialog.getView();

        ((EditText) content.findViewWithTag("password")).setText("secret");
        content.findViewWithTag("cashier").performClick();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Back arrives as a key-up and closes the dialog with destroyed set to false.
        dialog.getDialog().dispatchKeyEvent(up);

        // Engine calls follow the user's order: create, the text change, the click, then the
        // close.
        assertEquals(List.of("create 21", "change 21 password", "click 21 cashier", "close 21 false"), Engine.calls);
    }

    @Test
    public void engineTargetCallsChangeWidgetsAndDismissedStateComesBack() {
        AdvancedDialog dialog = open("DEPOSIT_LIMIT", 31);
        // Set with surrounding spaces; it is read back without them.
        dialog._setTargetText("week_new_usd", " 500 ");
        dialog._enableTarget("help", false);
        dialog._showTarget("week_new_usd", true);
        assertEquals("500", dialog._getTargetText("week_new_usd"));
        assertFalse(dialog.getView().findViewWithTag("help").isEnabled());

        // Dismissing with false removes the fragment but keeps the dialog's state under handle 31.
        dialog._dismiss(false);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("_dialog_" + R.layout.dialog_depositlimit + "_31_"));
        assertNotNull(DialogFactory.getState(31));

        Engine.calls.clear();
        // Reopening with the same handle restores text and enabled state without a second create.
        AdvancedDialog again = open("DEPOSIT_LIMIT", 31);
        assertEquals("500", again._getTargetText("week_new_usd"));
        assertFalse(again.getView().findViewWithTag("help").isEnabled());
        assertFalse(Engine.calls.contains("create 31"));

        // Dismissing with true also drops the kept state.
        again._dismiss(true);
        idle();
        assertNull(DialogFactory.getState(31));
    }

    @Test
    public void messageBoxShowsTheEngineButtonsAndSendsTheirIndexAndLinks() {
        Engine.tagTexts.put("message", "Please <a href=\"app://contact-support\">contact support</a>");
        AdvancedDialog dialog = open("MSGBOX", 41);
        View content = dialog.getView();

        assertEquals(View.VISIBLE, content.findViewById(R.id.donotshow).getVisibility());
        assertEquals(View.VISIBLE, content.findViewWithTag("2").getVisibility());
        assertEquals(View.GONE, content.findViewWithTag("3").getVisibility());
        // Button tags run one above the engine index: tag "2" sends index 1.
        content.findViewWithTag("2").performClick();
        content.findViewWithTag("dont-show").performClick();
        TextView message = content.findViewById(R.id.message_text);
        Spanned text = (Spanned) message.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);

        assertEquals(List.of("create 41", "msgbox 41 1", "click 41 dont-show", "link 41 contact-support"), Engine.calls);
    }

    @Test
    public void listDialogsBuildTheirRowsFromTheEngineLists() {
        // Rows are indexed row first, then column, as getListText expects.
        Engine.lists.put("login-history-list", new String[][] {{"2026-12-01", "10.0.0.1", "Android"}, {"2026-12-02", "10.0.0.2", "Web"}});
        AdvancedDialog history = open("REQUESTS.HISTORY.LOGIN-HISTORY", 51);
        ViewGroup rows = (ViewGroup) history.getView().findViewWithTag("login-history-list");
        assertEquals(2, rows.getChildCount());
        // Row index 1, column index 1 of the list above.
        assertEquals("10.0.0.2", ((TextView) rows.getChildAt(1).findViewById(R.id.text1)).getText().toString());

        // The fourth column is the tag of the combo box built for the row.
        Engine.lists.put("LIMITS", new String[][] {{"Daily", "$50", "$20", "daily-limit"}});
        ConfirmLimitsDialog limits = (ConfirmLimitsDialog) open("CONFIRM-LIMITS", 52);
        limits._setTargetItems("daily-limit", new String[] {"keep", "lower"}, new String[] {"Keep", "Lower"}, new String[0]);
        limits._setTargetCurSel("daily-limit", "Lower");
        idle();
        assertEquals("Lower", limits._getTargetCurSel("daily-limit"));
        ComboBox combo = limits.getView().findViewWithTag("daily-limit");
        combo.setSelection(0);
        idle();
        assertTrue(Engine.calls.contains("change 52 "));
    }

    @Test
    public void selfExclusionUnderTheItalianLicenceKeepsOneAgreeBoxChecked() {
        // Outside the IT licence the agree box is a plain tagged target.
        open("REQUESTS.RESPONSIBLE-GAMING.EXCLUDE", 60).getView().findViewById(R.id.agree_checkbox).performClick();
        assertEquals(List.of("create 60", "click 60 agree"), Engine.calls);
        Engine.calls.clear();

        EngineLicence.licence = "IT";
        AdvancedDialog dialog = open("REQUESTS.RESPONSIBLE-GAMING.EXCLUDE", 61);
        View content = dialog.getView();
        // Under the IT licence the national combo box is shown.
        assertEquals(View.VISIBLE, content.findViewById(R.id.comboBoxNational).getVisibility());

        content.findViewById(R.id.agree_checkbox).performClick();
        content.findViewById(R.id.agree_national_checkbox).performClick();

        // Checking the national box unchecks the plain one, so only one of them stays checked.
        assertFalse(((CheckBox) content.findViewById(R.id.agree_checkbox)).isChecked());
        assertEquals(1, dialog._getTargetState("agree"));
        // Both boxes report their clicks under the same "agree" tag.
        assertEquals(List.of("create 61", "click 61 agree", "click 61 agree"), Engine.calls);
    }

    @Test
    public void wizardShowsTheEnginePageAndRestoresItAfterDismiss() {
        MigrationPagesDialog dialog = (MigrationPagesDialog) open("MIGRATION-UK", 71);
        ViewGroup page = (ViewGroup) dialog.getView().findViewWithTag("__page__");
        dialog._setCurrentPage("MIGRATION-UK-PAGE1");
        assertEquals(1, page.getChildCount());
        // An unknown page name leaves the page container empty.
        dialog._setCurrentPage("NO-SUCH-PAGE");
        assertEquals(0, page.getChildCount());
        dialog._setCurrentPage("MIGRATION-UK-CONFIRM-SIMPLE");

        dialog._dismiss(false);
        idle();
        // The kept state records the page that was current when the dialog was dismissed.
        assertEquals("MIGRATION-UK-CONFIRM-SIMPLE", DialogFactory.getState(71).name);
        MigrationPagesDialog again = (MigrationPagesDialog) open("MIGRATION-UK", 71);
        assertEquals(1, ((ViewGroup) again.getView().findViewWithTag("__page__")).getChildCount());
    }

    @Test
    public void webDialogLoadsTheEngineUrlAndKeepsItsPageWhenReopened() {
        AdvancedDialog dialog = open("WEB-CONTACT-SUPPORT", 81);
        dialog._setTargetContent("webView", "https://127.0.0.1/support");
        ViewGroup container = dialog.getView().findViewById(R.id.webview_container);
        WebView page = (WebView) container.getChildAt(0);
        assertEquals("https://127.0.0.1/support", shadowOf(page).getLastLoadedUrl());

        dialog._dismiss(false);
        idle();
        AdvancedDialog again = open("WEB-CONTACT-SUPPORT", 81);
        ViewGroup newContainer = again.getView().findViewById(R.id.webview_container);
        // The same WebView is moved into the new container, so the page is not loaded again.
        assertSame(page, newContainer.getChildAt(0));
        assertEquals("https://127.0.0.1/support", ((BasePyrWebViewDialog) again).getUrl());
    }

    @Test
    public void loginAskedOutsideTheLoginScreenStartsTheLoginActivity() {
        ElmeDorActivity settings = Robolectric.buildActivity(ConnectedAccountsActivity.class).setup().get();
        // The condition takes each start off the queue, so the loop needs no body.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the start flow started
        }
        // LOGIN outside the login screen returns no dialog and starts LoginActivity instead.
        assertNull(DialogFactory._createDialog(settings, "LOGIN", 91));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // No dialog fragment is added to the calling screen.
        assertTrue(settings.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void ticketListWithoutTicketsClosesAndSendsTheUserToTheLobby() {
        AdvancedDialog dialog = open("REQUESTS.GAMES-TICKETS.TOURN-TICKETS", 95);
        View content = dialog.getView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.no_tickets).getVisibility());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the start flow started
        }

        // The no-tickets button closes the dialog with destroyed set to false and starts the
        // lobby.
        content.findViewById(R.id.noticketbutton).performClick();

        assertEquals(List.of("create 95", "close 95 false"), Engine.calls);
        assertEquals(LobbyActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
