/*
 * Maps string dialog names to a layout resource, a dialog class, optional size fractions and a
 * list of ignored widget names, then creates, shows and removes those dialogs as fragments on an
 * activity's support FragmentManager. _createDialog looks up the name, builds the dialog class
 * through its no-argument constructor, hands it the registry values and a native dialog handle
 * through a Bundle, and adds it under a tag made from the layout id and that handle. destroyDialog
 * and destroySimpleDialog rebuild the same tag to find and remove the fragment, so the tag format
 * must stay identical in every method. A "LOGIN" request from any activity other than
 * LoginActivity starts a login or join activity instead of a dialog. A second static map holds
 * DialogData per native handle through saveState, getState and removeState, independent of the
 * fragments.
 */
package com.evtavio.elmedor.dialog;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.advanced.AccountInfoDialog;
import com.evtavio.elmedor.dialog.advanced.AccountVerificationDlg;
import com.evtavio.elmedor.dialog.advanced.AdvancedDialog;
import com.evtavio.elmedor.dialog.advanced.AgeVerificationDialog;
import com.evtavio.elmedor.dialog.advanced.AttachFileDialog;
import com.evtavio.elmedor.dialog.advanced.AuthConfirmDialog;
import com.evtavio.elmedor.dialog.advanced.AuthTokenDialog;
import com.evtavio.elmedor.dialog.advanced.BrowserDialog;
import com.evtavio.elmedor.dialog.advanced.CasinoCommunicationsProptDialog;
import com.evtavio.elmedor.dialog.advanced.ConfirmLimitsDialog;
import com.evtavio.elmedor.dialog.advanced.ContactSupportDialog;
import com.evtavio.elmedor.dialog.advanced.DepositLimitQuestionaireDialog;
import com.evtavio.elmedor.dialog.advanced.DisconnectedSngListDialog;
import com.evtavio.elmedor.dialog.advanced.DownloadLinkAltDialog;
import com.evtavio.elmedor.dialog.advanced.DownloadLinkDialog;
import com.evtavio.elmedor.dialog.advanced.DownloadLinkDialog2;
import com.evtavio.elmedor.dialog.advanced.EnhancedPasswordResetConfirmDialog;
import com.evtavio.elmedor.dialog.advanced.EnhancedPasswordResetDialog;
import com.evtavio.elmedor.dialog.advanced.GameInfoDialog;
import com.evtavio.elmedor.dialog.advanced.GameSummaryDialog;
import com.evtavio.elmedor.dialog.advanced.IdPhotoDialog;
import com.evtavio.elmedor.dialog.advanced.InAppStoreDialog;
import com.evtavio.elmedor.dialog.advanced.InAppStoreDialog2;
import com.evtavio.elmedor.dialog.advanced.KnockoutBountyAwardDialog;
import com.evtavio.elmedor.dialog.advanced.LoginDialog;
import com.evtavio.elmedor.dialog.advanced.LoginHistoryDialog;
import com.evtavio.elmedor.dialog.advanced.LowBalanceDialog;
import com.evtavio.elmedor.dialog.advanced.MessageBoxDialog;
import com.evtavio.elmedor.dialog.advanced.MigrationPagesDialog;
import com.evtavio.elmedor.dialog.advanced.MissedEventsDialog;
import com.evtavio.elmedor.dialog.advanced.MoneyAvailDialog;
import com.evtavio.elmedor.dialog.advanced.MpcNotificationDialog;
import com.evtavio.elmedor.dialog.advanced.NewsResultsDialog;
import com.evtavio.elmedor.dialog.advanced.NoKeyRestartDialog;
import com.evtavio.elmedor.dialog.advanced.PhasedTournamentChangeDialog;
import com.evtavio.elmedor.dialog.advanced.PinDialog;
import com.evtavio.elmedor.dialog.advanced.PrefConfirmDialog;
import com.evtavio.elmedor.dialog.advanced.RestartExitDialog;
import com.evtavio.elmedor.dialog.advanced.ResponsiveSizeDialog;
import com.evtavio.elmedor.dialog.advanced.SelfExclusionDialog;
import com.evtavio.elmedor.dialog.advanced.StarsRewardsNotificationDialog;
import com.evtavio.elmedor.dialog.advanced.TMoneyDialog;
import com.evtavio.elmedor.dialog.advanced.TournFinishedKODialog;
import com.evtavio.elmedor.dialog.advanced.TournRematchDialog;
import com.evtavio.elmedor.dialog.advanced.TournTicketListDialog;
import com.evtavio.elmedor.dialog.advanced.TournamentFoundDialog;
import com.evtavio.elmedor.dialog.advanced.TournamentRegistrationDialog;
import com.evtavio.elmedor.dialog.advanced.WebCashier2Dialog;
import com.evtavio.elmedor.dialog.advanced.WebDisplayDialog;
import com.evtavio.elmedor.dialog.advanced.WebFormDialog;
import com.evtavio.elmedor.dialog.advanced.WebMigrationDialog;
import com.evtavio.elmedor.dialog.advanced.WebRMFDialog;
import com.evtavio.elmedor.dialog.advanced.WebTargetedNewsDialog;
import com.evtavio.elmedor.dialog.fragment.FastDepositDialog;
import com.evtavio.elmedor.dialog.fragment.LiveChatDialog;
import com.evtavio.elmedor.dialog.fragment.ProgressDialog;
import com.evtavio.elmedor.dialog.fragment.SimpleWebViewDialog;
import com.evtavio.elmedor.dialog.fragment.SpinnerDialog;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.JoinActivity;
import com.evtavio.elmedor.v2.LoginActivity;
import com.evtavio.elmedor.v2.LoginFullscreenActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the registry and the saved states are shared by all activities in the
 * process, and all lookups go through the dialogs map filled once in the static initializer below.
 */
public class DialogFactory {

    // Widgets ignored by the tournament-finished dialogs.
    private static final String[] IGNORED_WIDGETS_CLOSE_TOURN = {"close-tourn", "dont-show", "tutorialLinkImage"};
    /**
     * Same entries as IGNORED_WIDGETS_CLOSE_TOURN plus "tutorialLink", used by the knockout and
     * PPP tournament-finished entries that share the dialog_tourn_finished_ko layout.
     */
    private static final String[] IGNORED_WIDGETS_CLOSE_TOURN_KO = {"close-tourn", "dont-show", "tutorialLinkImage", "tutorialLink"};

    /**
     * One registry entry: the layout resource id to inflate, the GenericDialog subclass to
     * instantiate, optional width and height fractions and the widget names the dialog is told to
     * ignore. Constructors without a class argument default to AdvancedDialog, and all of them
     * chain to the three-argument form.
     */
    static class DialogInfo {
        public int layoutId;
        public Class<? extends GenericDialog> dialogClass;
        /**
         * A width or height of 0.0f means no size was set: _createDialog then leaves the "width"
         * or "height" key out of the arguments instead of passing zero.
         */
        public float width = 0.0f;
        public float height = 0.0f;
        /**
         * May be null, and it is passed into the Bundle as it is, so the dialog class receives a
         * null array for entries built without one.
         */
        public String[] ignoredWidgets;

        public DialogInfo(int layoutId) {
            this(layoutId, AdvancedDialog.class, null);
        }

        public DialogInfo(int layoutId, String[] ignoredWidgets) {
            this(layoutId, AdvancedDialog.class, ignoredWidgets);
        }

        public DialogInfo(int layoutId, Class<? extends GenericDialog> dialogClass) {
            this(layoutId, dialogClass, null);
        }

        /**
         * Base constructor that every other constructor reaches; width and height keep their 0.0f
         * defaults unless the five-argument form sets them afterwards.
         */
        public DialogInfo(int layoutId, Class<? extends GenericDialog> dialogClass, String[] ignoredWidgets) {
            this.dialogClass = dialogClass;
            this.layoutId = layoutId;
            this.ignoredWidgets = ignoredWidgets;
        }

        /**
         * Chains to the base constructor first, then sets the size fractions; passing 0.0f here
         * has the same effect as not giving a size.
         */
        public DialogInfo(int layoutId, Class<? extends GenericDialog> dialogClass, float width, float height, String[] ignoredWidgets) {
            this(layoutId, dialogClass, ignoredWidgets);
            this.width = width;
            this.height = height;
        }

        /**
         * Size-only form that still uses AdvancedDialog as the dialog class.
         */
        public DialogInfo(int layoutId, float width, float height, String[] ignoredWidgets) {
            this(layoutId, AdvancedDialog.class, width, height, ignoredWidgets);
        }

    }

    /**
     * Registry keyed by the dialog name that callers pass to _createDialog, createSimpleDialog,
     * destroySimpleDialog and showSimpleDialog. A name missing from this map yields a null
     * DialogInfo, and each of those methods handles that differently.
     */
    static Map<String, DialogInfo> dialogs = new HashMap<String, DialogInfo>();
    /**
     * Saved dialog data keyed by native dialog handle. A long key is boxed to Long, so lookups
     * match by value. A second saveState for the same handle replaces the earlier data.
     */
    static Map<Long, DialogData> states = new HashMap<Long, DialogData>();

    static {
        // Layout id 0 is stored for both _progress and _loading, so with the same handle both
        // produce the tag "_dialog_0_<handle>_". Creating one of them through _createDialog first
        // removes any existing fragment under that tag, which may be the other one.
        dialogs.put("_progress", new DialogInfo(0, ProgressDialog.class));
        dialogs.put("_fatalerror", new DialogInfo(R.layout.dialog__fatalerror, NoKeyRestartDialog.class));
        dialogs.put("_exit", new DialogInfo(R.layout.dialog__exit, NoKeyRestartDialog.class));
        dialogs.put("_warning", new DialogInfo(R.layout.dialog__warning, RestartExitDialog.class));
        dialogs.put("_loading", new DialogInfo(0, SpinnerDialog.class));
        dialogs.put("_pushnotifications", new DialogInfo(R.layout.dialog__pushnotifications, PrefConfirmDialog.class));
        dialogs.put("_fastdeposit", new DialogInfo(R.layout.dialog__fastdeposit, FastDepositDialog.class));
        dialogs.put("_simplewebview", new DialogInfo(R.layout.dialog__simplewebview, SimpleWebViewDialog.class));
        dialogs.put("_belnetra", new DialogInfo(R.layout.dialog__belnetra, LiveChatDialog.class));

        // Local arrays such as this exist only to fill the entry on the next line; the DialogInfo
        // keeps a reference to the array, not a copy.
        final String [] inAppStoreDialogIgnoredWidgets = {"frconfirmbox", "frconfirmlabel", "frpleaseconfirmlabel"};
        dialogs.put("IN-APP-STORE-DIALOG", new DialogInfo(R.layout.dialog_inappstore, InAppStoreDialog.class, inAppStoreDialogIgnoredWidgets));
        dialogs.put("IN-APP-STORE-DIALOG2", new DialogInfo(R.layout.dialog_inappstore2, InAppStoreDialog2.class));
        dialogs.put("ACCOUNT-INFO-DIALOG", new DialogInfo(R.layout.dialog_accountinfodialog, AccountInfoDialog.class));
        final String [] tournRegistrationIgnoredWidgets = {"total", "fast-deposit", "fast-deposit-help", "extended", "cashier", "balance_more_info"};
        dialogs.put("TOURNREGISTRATION", new DialogInfo(R.layout.dialog_tournregistration, TournamentRegistrationDialog.class, tournRegistrationIgnoredWidgets));
        dialogs.put("PIPE-CHANGE-PHASE", new DialogInfo(R.layout.dialog_tourn_change_phase, PhasedTournamentChangeDialog.class));
        dialogs.put("TAKEPICTURES", new DialogInfo(R.layout.dialog_takepictures, IdPhotoDialog.class));
        final String [] takePicturesItDialogIgnoredWidgets = {"bank"};
        dialogs.put("TAKEPICTURES_IT", new DialogInfo(R.layout.dialog_takepictures_it, IdPhotoDialog.class, takePicturesItDialogIgnoredWidgets));
        dialogs.put("ATTACHFILES", new DialogInfo(R.layout.dialog_attachfiles, AttachFileDialog.class));
        final String [] msgBoxDialogIgnoredWidgets = {"0"};
        dialogs.put("MSGBOX", new DialogInfo(R.layout.dialog_msgbox, MessageBoxDialog.class, msgBoxDialogIgnoredWidgets));
        dialogs.put("TOURNREGFOUND_IT", new DialogInfo(R.layout.dialog_tournregfound_it, TournamentFoundDialog.class));

        // Reuses the class of the fatal-error and exit entries with its own connection-state
        // layout.
        dialogs.put("WAIT", new DialogInfo(R.layout.dialog_connstate, NoKeyRestartDialog.class));
        final String [] loginDialogIgnoredWidgets = {"remember" , "suggest_use_another_brand"};
        dialogs.put("LOGIN", new DialogInfo(R.layout.dialog_login, LoginDialog.class, loginDialogIgnoredWidgets));
        final String [] moneyAvailableIgnoredWidgets = {"auto-buy-in", "multi-buy-in", "mixed", "fast-deposit-help", "refill-pm-failure", "refill-pm-success", "result-info", "result-container", "refill-pm-chips-div", "error" };
        dialogs.put("MONEYAVAILABLE", new DialogInfo(R.layout.dialog_moneyavail, MoneyAvailDialog.class, moneyAvailableIgnoredWidgets));
        // Entries from here on that give only a layout, or a layout plus ignored widgets, are
        // instantiated as AdvancedDialog.
        dialogs.put("SYSTEM-HEALTH", new DialogInfo(R.layout.dialog_systemhealth));
        dialogs.put("TOURNUNREGISTRATION", new DialogInfo(R.layout.dialog_tournunregistration));
        dialogs.put("AUTH-OTP", new DialogInfo(R.layout.dialog_onetimepass));
        dialogs.put("AUTH", new DialogInfo(R.layout.dialog_passcode));
        final String[] recoverPinDialogIgnoredWidgets = {"recover"};
        dialogs.put("PIN", new DialogInfo(R.layout.dialog_pin, PinDialog.class, recoverPinDialogIgnoredWidgets));
        dialogs.put("HELP.EMAIL-SUPPORT", new DialogInfo(R.layout.dialog_contactsupport));
        dialogs.put("EMAIL-LOCALE", new DialogInfo(R.layout.dialog_emaillocale));
        dialogs.put("RESETPASSWORD", new DialogInfo(R.layout.dialog_resetpassword));
        dialogs.put("ENHANCED-PASSWORD-RESET", new DialogInfo(R.layout.dialog_enhanced_password_reset, EnhancedPasswordResetDialog.class));
        dialogs.put("ENHANCED-PASSWORD-RESET-RESULT", new DialogInfo(R.layout.dialog_enhanced_password_reset_result, EnhancedPasswordResetConfirmDialog.class));
        dialogs.put("RESETPASSWORD_BY_QUESTIONS", new DialogInfo(R.layout.dialog_resetpasswordbyquestions));
        dialogs.put("FORGOTUSERID", new DialogInfo(R.layout.dialog_forgotuserid));
        dialogs.put("CLOSETABLE", new DialogInfo(R.layout.dialog_closetable));
        dialogs.put("LIFETIME-DEPOSIT-LIMIT-ACKNOWLEDGE", new DialogInfo(R.layout.dialog_lifetimedepositlimit));
        final String[] depositLimitDialogIgnoredWidgets = {"help", "week_new_usd"};
        dialogs.put("DEPOSIT_LIMIT", new DialogInfo(R.layout.dialog_depositlimit, depositLimitDialogIgnoredWidgets));
        dialogs.put("DEPOSIT_LIMIT_IT", new DialogInfo(R.layout.dialog_depositlimit_it));
        final String[] depositLimitESDialogIgnoredWidgets = {"help"};
        dialogs.put("DEPOSIT_LIMIT_ES", new DialogInfo(R.layout.dialog_depositlimit_es, depositLimitESDialogIgnoredWidgets));
        dialogs.put("DEPOSIT_LIMIT_ASIA", new DialogInfo(R.layout.dialog_depositlimit_asia));
        dialogs.put("DEPOSIT_LIMIT_QUESTIONNAIRE", new DialogInfo(R.layout.dialog_depositlimit_questionaire, DepositLimitQuestionaireDialog.class));
        dialogs.put("VERIFY_PASSWORD", new DialogInfo(R.layout.dialog_verifypassword));
        dialogs.put("VERIFY_PASSWORD_SSN", new DialogInfo(R.layout.dialog_verifypassword_ssn));
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.ABOUT", new DialogInfo(R.layout.dialog_responsiblegamingabout));
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.EXCLUDE", new DialogInfo(R.layout.dialog_selfexclusion, SelfExclusionDialog.class));
        final String [] selfExclusionDialogIgnoredWidgets = {"period-national-view", "collapsed-selfexclusion", "expanded-selfexclusion"};
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.EXCLUDE-PT", new DialogInfo(R.layout.dialog_selfexclusion_pt, selfExclusionDialogIgnoredWidgets));
        dialogs.put("EXCLUDE-1OR5YEARS", new DialogInfo(R.layout.dialog_selfexclude1or5years));
        dialogs.put("EXCLUDE-1OR5YEARS-CONFIRM", new DialogInfo(R.layout.dialog_selfexclude1or5years_confirm));
        dialogs.put("INACTIVITY-TIMEOUT", new DialogInfo(R.layout.dialog_inactivitytimeout));
        dialogs.put("SUMMARY-SESSION", new DialogInfo(R.layout.dialog_summarysession));
        dialogs.put("SUMMARY-SESSION-NOTIFICATION", new DialogInfo(R.layout.dialog_summarysession_notification));
        dialogs.put("RESETPASSWORD_BY_ADDR", new DialogInfo(R.layout.dialog_resetpasswordbyaddr));
        dialogs.put("ACCACTIVATE", new DialogInfo(R.layout.dialog_activateaccount));
        dialogs.put("ACCOUNT.LOGIN-SETTINGS", new DialogInfo(R.layout.dialog_accountloginsettings));
        dialogs.put("AUTH-CONFIRM", new DialogInfo(R.layout.dialog_authconfirm, AuthConfirmDialog.class));
        dialogs.put("ACTIVATE_TOKEN_WIZARD", new DialogInfo(R.layout.dialog__wizard, AuthTokenDialog.class));
        dialogs.put("HELP.PIPE-LOGFILES", new DialogInfo(R.layout.dialog_postlog));
        dialogs.put("CRASH-NOTIFICATION", new DialogInfo(R.layout.dialog_crash_notification));
        dialogs.put("ACCEMAILNOTVALIDATED", new DialogInfo(R.layout.dialog_activateaccountemailnotvalidated));
        dialogs.put("EMAIL-VALIDATED", new DialogInfo(R.layout.dialog_activateaccountemailvalidated));
        dialogs.put("REQUESTS.HISTORY.HANDHISTORY", new DialogInfo(R.layout.dialog_handhistory, DownloadLinkDialog2.class));
        dialogs.put("REQUESTS.CASINO-COMM-PROMPT", new DialogInfo(R.layout.dialog_casinocommunicationspromp, CasinoCommunicationsProptDialog.class));
        dialogs.put("REQUESTS.HISTORY.CASINO-HANDHISTORY", new DialogInfo(R.layout.dialog_casinohandhistory, DownloadLinkDialog.class));
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.SPORTS-LIMIT", new DialogInfo(R.layout.dialog_sportslimit));
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.CASINO-SESSION-REMINDER", new DialogInfo(R.layout.dialog_casinosessionreminder));
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.CASINO-LIMIT", new DialogInfo(R.layout.dialog_casinolimits));
        dialogs.put("AVCCODE", new DialogInfo(R.layout.dialog_avccode));
        dialogs.put("FR-ACCOUNT-VERIFICATION", new DialogInfo(R.layout.dialog_accountverification, AccountVerificationDlg.class));
        final String[] autoWithdrawalLimitDialogIgnoredWidgets = { "newLimit"};
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.AUTO_WITHDRAW_LIMIT", new DialogInfo(R.layout.dialog_autowithdrawlimit, autoWithdrawalLimitDialogIgnoredWidgets));
        final String[] buyinLimitDialogIgnoredWidgets = { "remove-weekly-sports"};
        dialogs.put("BUY-IN-LIMIT", new DialogInfo(R.layout.dialog_buyinlimit, buyinLimitDialogIgnoredWidgets));
        dialogs.put("OPTIONS.LEADER-BOARDS-SETTINGS", new DialogInfo(R.layout.dialog_leaderboardssettings));
        dialogs.put("BUY-IN-LIMIT-EX", new DialogInfo(R.layout.dialog_buyinlimit_ex));
        dialogs.put("DATE-OF-BIRTH", new DialogInfo(R.layout.dialog_dateofbirth));
        dialogs.put("REQUESTS.HISTORY.PLAYER_AUDIT", new DialogInfo(R.layout.dialog_requestplayinghist, DownloadLinkAltDialog.class));
        dialogs.put("REQUESTS.HISTORY.STARS-COIN-HISTORY-AUDIT", new DialogInfo(R.layout.dialog_requeststarscoinaudit));

        dialogs.put("OPTIONS.BUY-IN-REBUY.AUTO-REBUY", new DialogInfo(R.layout.dialog_autorebuy));
        dialogs.put("VALIDATE-INSTALLID-SMS", new DialogInfo(R.layout.dialog_validateinstallidsms));
        dialogs.put("VALIDATE-MOBILE-PHONE", new DialogInfo(R.layout.dialog_validate_mobile_phone));
        dialogs.put("LOCATION-MOBILE-PHONE", new DialogInfo(R.layout.dialog_location_mobile_phone));
        dialogs.put("TERM-OF-SERVICE", new DialogInfo(R.layout.dialog_termofservice));
        dialogs.put("TERM-OF-SERVICE_IT", new DialogInfo(R.layout.dialog_termofservice_it));
        dialogs.put("REQUESTS.ENTER-STAR-CODE", new DialogInfo(R.layout.dialog_starcode));
        dialogs.put("ACCOUNT.ENTER-MARKETING-CODE", new DialogInfo(R.layout.dialog_marketingcode));
        dialogs.put("UPDATES-SINCE-LAST-LOGIN", new DialogInfo(R.layout.dialog_missedevents, MissedEventsDialog.class));
        final String [] tournStatDialogIgnoredWidgets = {"max-warn"};
        dialogs.put("REQUESTS.HISTORY.TOURNHISTORY", new DialogInfo(R.layout.dialog_tournstat, tournStatDialogIgnoredWidgets));
        final String [] tournTicketsDialogIgnoredWidgets = {"empty", "no-empty"};
        dialogs.put("REQUESTS.GAMES-TICKETS.TOURN-TICKETS", new DialogInfo(R.layout.dialog_tourntickets, TournTicketListDialog.class, tournTicketsDialogIgnoredWidgets));
        dialogs.put("CONFIRM-LIMITS", new DialogInfo(R.layout.dialog_confirmlimits, ConfirmLimitsDialog.class));
        dialogs.put("LAST_HAND", new DialogInfo(R.layout.dialog_lasthand, NewsResultsDialog.class));
        dialogs.put("CHANGEEMAIL", new DialogInfo(R.layout.dialog_changeemail));
        dialogs.put("BOUNCEDEMAIL", new DialogInfo(R.layout.dialog_bouncedemail));
        // TOURN-FINISHED and TOURN-FINISHED-GOLDEN share both the layout and the ignored-widget
        // array, so for the same handle they also share a fragment tag. Showing one removes the
        // other.
        dialogs.put("TOURN-FINISHED", new DialogInfo(R.layout.dialog_tourn_finished, IGNORED_WIDGETS_CLOSE_TOURN));
        dialogs.put("TOURN-FINISHED-GOLDEN", new DialogInfo(R.layout.dialog_tourn_finished, IGNORED_WIDGETS_CLOSE_TOURN));

        // Width and height fractions apply only on phones; tablets keep the default size.
        float tournFinisheKoDialogWidth = DeviceInfoAndroid.getInstance()._isTablet() ? 0.0f : 0.85f;
        // DeviceInfoAndroid.getInstance() is queried while this class initializes, so the device
        // type is fixed at first use of DialogFactory. On a tablet both values are 0.0f and no
        // size keys reach the dialog. On a phone 0.85f and 0.75f are passed as "width" and
        // "height". FREE-SPIN-INFO and KNOCKOUT-BOUNTY-AWARD reuse these same two values.
        float tournFinisheKoDialogHeight = DeviceInfoAndroid.getInstance()._isTablet() ? 0.0f : 0.75f;

        // The knockout and PPP entries map to the same layout, class, size and ignored widgets, so
        // they differ only in the name the caller uses.
        dialogs.put("TOURN-FINISHED-KNOCKOUT", new DialogInfo(R.layout.dialog_tourn_finished_ko, TournFinishedKODialog.class, tournFinisheKoDialogWidth, tournFinisheKoDialogHeight, IGNORED_WIDGETS_CLOSE_TOURN_KO));
        dialogs.put("TOURN-FINISHED-PPP", new DialogInfo(R.layout.dialog_tourn_finished_ko, TournFinishedKODialog.class, tournFinisheKoDialogWidth, tournFinisheKoDialogHeight, IGNORED_WIDGETS_CLOSE_TOURN_KO));
        dialogs.put("ACCOUNT_REVALIDATION", new DialogInfo(R.layout.dialog_accountrevalidation));

        dialogs.put("ACCOUNT_REVALIDATION_FINANCIAL", new DialogInfo(R.layout.dialog_accountrevalidationfinancial));
        dialogs.put("ACCOUNT_REVALIDATION_SMS", new DialogInfo(R.layout.dialog_accountrevalidationsms));
        final String [] communicationPreferencesIgnoredWidgets = {"casino-communication-settings-ctrl-1", "casino-communication-settings-ctrl-2",
        "sports-communication-settings-ctrl-1", "sports-communication-settings-ctrl-2", "sports-live-alerts-communication-settings-ctrl-1", "sports-live-alerts-communication-settings-ctrl-2"};
        dialogs.put("OPTIONS.GLOBAL.COMMUNICATION-SETTINGS", new DialogInfo(R.layout.dialog_communicationpreferences, communicationPreferencesIgnoredWidgets));
        final String [] addressListWidgets = {"addresses"};
        dialogs.put("ADDRESS-LIST", new DialogInfo(R.layout.dialog_addresslist, addressListWidgets));
        dialogs.put("CHANGEADDR", new DialogInfo(R.layout.dialog_changeaddress));
        dialogs.put("PLAYING_TIME_RESTRICTION", new DialogInfo(R.layout.dialog_playtimerestriction));
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.TOURN-LIMIT", new DialogInfo(R.layout.dialog_tournlimits));
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.TABLE-LIMIT", new DialogInfo(R.layout.dialog_tablelimits));
        dialogs.put("RG_REMINDER_POPUP", new DialogInfo(R.layout.dialog_regulator_reminder));
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.RESTRICT-LOGINS", new DialogInfo(R.layout.dialog_loginlimit));
        dialogs.put("PLAYING_TIME_RESTRICTION_CZ", new DialogInfo(R.layout.dialog_playtimerestriction_cz));
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.RESTRICT-TIME-BETWEEN-LOGINS", new DialogInfo(R.layout.dialog_restricttimebetweenlogins));
        dialogs.put("REQUESTS.RESPONSIBLE-GAMING.RESTRICT-BETS-AND-LOSSES-LIMITS", new DialogInfo(R.layout.dialog_betsandlosses));
        final String [] pendingFundsDialogIgnoredWidgets = {"reject_label"};
        dialogs.put("PENDING_FUNDS", new DialogInfo(R.layout.dialog_pendingfunds, pendingFundsDialogIgnoredWidgets));
        dialogs.put("AGE_VERIFICATION_WIZARD", new DialogInfo(R.layout.dialog__wizard, AgeVerificationDialog.class));
        dialogs.put("GAME-INFORMATION", new DialogInfo(R.layout.dialog_gameinfo, GameInfoDialog.class));
        dialogs.put("GAME-SUMMARY", new DialogInfo(R.layout.dialog_gamesummary, GameSummaryDialog.class));
        dialogs.put("NEWPASSWORD", new DialogInfo(R.layout.dialog_newpassword));
        dialogs.put("BROWSER", new DialogInfo(R.layout.dialog_browser, BrowserDialog.class));
        dialogs.put("DISCONNECTED-SNG", new DialogInfo(R.layout.dialog_notifydisconnectedsng, DisconnectedSngListDialog.class));

        final String[] tournRematchDialogIgnoredWidgets = {"close-pr"};
        dialogs.put("TOURN-REMATCH", new DialogInfo(R.layout.dialog_tournrematch, TournRematchDialog.class, tournRematchDialogIgnoredWidgets));
        dialogs.put("INTELLIPOKER_SIGNUP", new DialogInfo(R.layout.dialog_pokerschoolsignup));
        dialogs.put("INTELLIPOKER_CHANGEPWD", new DialogInfo(R.layout.dialog_pokerschoolchangepassword));
        final String[] migrationDialogIgnoredWidgets = {"back"};
        // Each migration entry gets its own array, all holding only "back", and all of them use
        // the shared wizard layout with MigrationPagesDialog.
        dialogs.put("MIGRATION-UK", new DialogInfo(R.layout.dialog__migrationwizard, MigrationPagesDialog.class, migrationDialogIgnoredWidgets));
        final String[] migrationDialogIgnoredWidgets2 = {"back"};
        dialogs.put("MIGRATION-BG", new DialogInfo(R.layout.dialog__migrationwizard, MigrationPagesDialog.class, migrationDialogIgnoredWidgets2));
        final String[] migrationDialogIgnoredWidgets3 = {"back"};
        dialogs.put("MIGRATION-PT", new DialogInfo(R.layout.dialog__migrationwizard, MigrationPagesDialog.class, migrationDialogIgnoredWidgets3));
        final String[] migrationDialogIgnoredWidgets4 = {"back"};
        dialogs.put("MIGRATION-US_NJ", new DialogInfo(R.layout.dialog__migrationwizard, MigrationPagesDialog.class, migrationDialogIgnoredWidgets4));
        final String[] migrationNotificationIgnoredWidgets = {"back"};
        dialogs.put("MIGRATION-EU", new DialogInfo(R.layout.dialog__migrationwizard, MigrationPagesDialog.class, migrationNotificationIgnoredWidgets));

        dialogs.put("AURORA-LOW-FPS-NOTIFICATION", new DialogInfo(R.layout.dialog_cocos_graphic_fps_warning));
        dialogs.put("AUTH-LICENSE-MISMATCH-US-NJ", new DialogInfo(R.layout.dialog_authlicensemismatch));
        dialogs.put("DOWNLOAD-USNJ-CLIENT-FOR-NET-PLAYER", new DialogInfo(R.layout.dialog_download_client));
        dialogs.put("MIGRATION-CREATEACCOUNT", new DialogInfo(R.layout.dialog_migrationcreateaccount));
        final String [] createAccountUsPaIgnoredWidgets = {"faq", "create-or-convert"};
        dialogs.put("MIGRATION-CREATEACCOUNT-US-PA", new DialogInfo(R.layout.dialog_migrationcreateaccount_pa, createAccountUsPaIgnoredWidgets));
        dialogs.put("GEOIP-REJECTED", new DialogInfo(R.layout.dialog_geoiprejected, ResponsiveSizeDialog.class));
        dialogs.put("REQUESTS.MY-TAX-EVENTS", new DialogInfo(R.layout.dialog_my_tax_events));
        final String [] createAccountUsNjPaIgnoredWidgets = {"faq", "create-or-convert"};
        dialogs.put("CREATEACCOUNT-US-NJ", new DialogInfo(R.layout.dialog_createaccount_us_pa_nj, createAccountUsNjPaIgnoredWidgets));
        dialogs.put("REQUESTS.HISTORY.MY-TAX-EVENTS", new DialogInfo(R.layout.dialog_my_tax_events));
        // Same content as the arrays used for CREATEACCOUNT-US-NJ and
        // MIGRATION-CREATEACCOUNT-US-PA, but written inline as a separate array.
        dialogs.put("CREATEACCOUNT-US-PA", new DialogInfo(R.layout.dialog_createaccount_us_pa_nj, new String[]{"faq", "create-or-convert"}));
        dialogs.put("DOWNLOAD-USPA-CLIENT-FOR-NJ-IOM-PLAYER", new DialogInfo(R.layout.dialog_download_client));
        dialogs.put("EXTERNAL-AUTH-REQUIRED", new DialogInfo(R.layout.dialog_externalauth));
        dialogs.put("EXTERNAL-AUTH-FAILED", new DialogInfo(R.layout.dialog_externalauth));
        dialogs.put("CHOOSE-START-STACK", new DialogInfo(R.layout.dialog_choosestack));
        dialogs.put("ADD-1-STACK", new DialogInfo(R.layout.dialog_choosestack));
        dialogs.put("ADD-STACK", new DialogInfo(R.layout.dialog_choosestack));
        dialogs.put("INSTANT-BONUS-INFO", new DialogInfo(R.layout.dialog_instantbonus));
        dialogs.put("INSTANT-BONUS-CLEARED", new DialogInfo(R.layout.dialog_instantbonus_cleared));
        dialogs.put("MINI-GAME-TICKET-INFO", new DialogInfo(R.layout.dialog_minigametickets));
        // Uses AdvancedDialog with the phone-only size fractions computed above and no ignored
        // widgets.
        dialogs.put("FREE-SPIN-INFO", new DialogInfo(R.layout.dialog_freespins, tournFinisheKoDialogWidth, tournFinisheKoDialogHeight, null));
        dialogs.put("LIVE-CHAT-DIALOG", new DialogInfo(R.layout.dialog_livechatdialog));
        dialogs.put("WEB-RMF", new DialogInfo(R.layout.dialog_webrmf, WebRMFDialog.class));
        dialogs.put("KNOCKOUT-BOUNTY-AWARD", new DialogInfo(R.layout.dialog_knockoutbountyaward, KnockoutBountyAwardDialog.class, tournFinisheKoDialogWidth, tournFinisheKoDialogHeight, null));
        dialogs.put("WEB-CASHIER-2", new DialogInfo(R.layout.dialog_webcashier, WebCashier2Dialog.class));
        dialogs.put("REQUESTS.HISTORY.LOGIN-HISTORY", new DialogInfo(R.layout.dialog_loginhistory, LoginHistoryDialog.class));
        dialogs.put("WEB-MIGRATION", new DialogInfo(R.layout.dialog_webmigration, WebMigrationDialog.class));
        dialogs.put("WEB-CONTACT-SUPPORT", new DialogInfo(R.layout.dialog_with_title, ContactSupportDialog.class));
        dialogs.put("WEB-FORM-DLG", new DialogInfo(R.layout.dialog_webform, WebFormDialog.class));
        dialogs.put("WEB-FORM-CHESTS-DLG", new DialogInfo(R.layout.dialog_webform_chests, WebFormDialog.class));
        dialogs.put("WEB-TARGETED-NEWS", new DialogInfo(R.layout.dialog_web_targeted_news, WebTargetedNewsDialog.class));
        dialogs.put("TOURNAMENT-MONEY-DIALOG", new DialogInfo(R.layout.dialog_tmoney, TMoneyDialog.class));
        // The only entry whose ignored-widget list is built inline with a single name.
        dialogs.put("NOTIFY-MPC-ISSUED", new DialogInfo(R.layout.dialog_mpc_notification, MpcNotificationDialog.class, new String[]{"backgroundImgName"}));
        dialogs.put("FRENCH-VOLUNTARY-BANNING", new DialogInfo(R.layout.dialog_fr_voluntary_banning));
        dialogs.put("LOW-BALANCE-PROMPT", new DialogInfo(R.layout.dialog_low_balance_prompt, LowBalanceDialog.class));
        dialogs.put("LOGIN_TIME_RESTRICTION", new DialogInfo(R.layout.dialog_login_time_restriction));
        dialogs.put("STARS-REWARDS-NOTIFICATION-DIALOG", new DialogInfo(R.layout.dialog_starsrewards_notification, StarsRewardsNotificationDialog.class));
        dialogs.put("ACCOUNT_DETAILS_INFO_EDIT", new DialogInfo(R.layout.dialog_accountdetailsconfirm));
        dialogs.put("WIN-LOSS-POPUP", new DialogInfo(R.layout.dialog_winloss));
        dialogs.put("WEB-DISPLAY-DLG", new DialogInfo(R.layout.dialog_webdisplay, WebDisplayDialog.class));
        dialogs.put("JOIN-HOME-CLUB", new DialogInfo(R.layout.dialog_join_home_club));

    }

    /**
     * Builds the registered dialog for dialogName, attaches it to the activity and returns it. It
     * returns null in two cases: when a LOGIN request is redirected to an activity, and when any
     * step throws. The exception is logged, not rethrown, so callers must handle null.
     * cppDialogHandle becomes part of the fragment tag and is passed to the dialog under
     * "cppDialog".
     */
    public static GenericDialog _createDialog(ElmeDorActivity activity, String dialogName, long cppDialogHandle) {
        try {
            // LOGIN is turned into an activity launch only when the current activity is not
            // already a LoginActivity. From a LoginActivity the code continues to the fragment
            // path below.
            if (dialogName.equals("LOGIN") && !(activity instanceof LoginActivity)) {

                Class activityClass;

                // The checks run in this order: startup mode 3 selects the fullscreen login even
                // when shouldShowJoin() would be true, and JoinActivity is chosen only when the
                // mode is not 3.
                if (ElmeDorApp.getInstance().getMobileStartupMode() == 3) {
                    activityClass = LoginFullscreenActivity.class;
                }
                else if (ElmeDorApp.getInstance().shouldShowJoin()) {
                    activityClass = JoinActivity.class;
                }
                else {
                    activityClass = LoginActivity.class;
                }
                Intent intent = new Intent(activity, activityClass);
                // The intent is started through the application instance, not the passed activity.
                // The method then returns null, so callers cannot tell this redirect apart from a
                // failure.
                ElmeDorApp.getInstance().startActivity(intent);
                return null;
            }
            // An unknown name gives null here, and the dereference on the next line throws a
            // NullPointerException. The catch block below logs it and returns null.
            DialogInfo dialogInfo = dialogs.get(dialogName);
            // Reflection requires every registered dialog class to have an accessible no-argument
            // constructor. Otherwise the resulting exception is caught and logged like any other
            // failure.
            GenericDialog dialog = dialogInfo.dialogClass.getConstructor().newInstance();
            Bundle args = new Bundle();
            args.putInt("layoutId", dialogInfo.layoutId);
            // Zero is the "not set" value from DialogInfo, so only non-zero fractions are written.
            // For example, TOURN-FINISHED-KNOCKOUT on a phone adds width 0.85 and height 0.75,
            // while on a tablet neither key is present.
            if (dialogInfo.width != 0.0f) {
                args.putFloat("width", dialogInfo.width);
            }
            if (dialogInfo.height != 0.0f) {
                args.putFloat("height", dialogInfo.height);
            }
            // A simple dialog passes 0 here, so it always occupies the "_0_" slot of its layout's
            // tag.
            args.putLong("cppDialog", cppDialogHandle);
            args.putStringArray("ignoredWidgets", dialogInfo.ignoredWidgets);
            dialog.setArguments(args);
            // Example: layout id 7 and handle 42 give "_dialog_7_42_". Names that share a layout
            // and are created with the same handle therefore collide on one tag. destroyDialog and
            // showSimpleDialog must build exactly this string to find the fragment.
            final String tag = "_dialog_" + dialogInfo.layoutId + "_" + cppDialogHandle + "_";
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment oldDialog = fragmentManager.findFragmentByTag(tag);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The old fragment is removed in the same transaction that adds the new one, so after
            // the commit at most one fragment holds this tag.
            if (oldDialog != null) {
                fragmentTransaction.remove(oldDialog);
            }
            // When it reaches this point, the LOGIN dialog is not added to the FragmentManager
            // under the tag, so a later findFragmentByTag or destroyDialog for it finds nothing.
            // Its view is produced by calling onCreateView directly with null arguments.
            if (dialogName.equals("LOGIN")) {
                fragmentTransaction.remove(dialog);
                dialog.onCreateView(null, null, null);
            } else {
                fragmentTransaction.add(dialog, tag);
            }
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state. executePendingTransactions then runs the removal and addition at once, so
            // the dialog is attached before it is returned, and a following tag lookup sees it.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            // Creating a dialog counts as user activity for the app's inactivity tracking, and the
            // activity's navigation is reset after the dialog is attached.
            ElmeDorApp.getInstance().updateLastActivityTime();
            activity.resetNavigation();
            return dialog;
        } catch (Exception e) {
            // Any failure, including an unknown name, a reflection error or a fragment transaction
            // error, ends here. The log line carries the class name, the dialog name in quotes and
            // the exception message.
            ElmeDorApp.getInstance().logMessage(3, DialogFactory.class.getSimpleName() + ": failed to create dialog \"" + dialogName + "\": " + e.getMessage());
            return null;
        }
    }

    /**
     * Convenience form that uses handle 0, so the fragment tag is "_dialog_<layoutId>_0_". That is
     * the same tag showSimpleDialog and destroySimpleDialog build.
     */
    public static GenericDialog createSimpleDialog(ElmeDorActivity activity, String dialogName) {
        return _createDialog(activity, dialogName, 0);

    }

    /**
     * Removes the fragment created for this layout id and handle, if one is attached. A null
     * activity returns before the activity time is updated. Exceptions from the fragment manager
     * are swallowed, so callers never see a failure here.
     */
    public static void destroyDialog(ElmeDorActivity activity, int layoutId, long cppDialogHandle) {
        if (activity == null) {
            return;
        }
        ElmeDorApp.getInstance().updateLastActivityTime();

        try {
            // String.valueOf yields the same digits as the implicit concatenation in
            // _createDialog, so this tag matches the one used at creation.
            final String tag = "_dialog_" + String.valueOf(layoutId) + "_" + String.valueOf(cppDialogHandle) + "_";
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment oldDialog = fragmentManager.findFragmentByTag(tag);
            // With no fragment under the tag, as for a LOGIN dialog or one already removed,
            // nothing is committed and the call only updates the activity time.
            if (oldDialog != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(oldDialog);
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes a dialog created with handle 0 by looking up its layout id by name. An unregistered
     * name makes dialogInfo null, and reading layoutId then throws a NullPointerException to the
     * caller, because this lookup sits outside destroyDialog's try block.
     */
    public static void destroySimpleDialog(ElmeDorActivity activity, String dialogName) {
        DialogInfo dialogInfo;
        dialogInfo = dialogs.get(dialogName);
        destroyDialog(activity, dialogInfo.layoutId, 0);
    }

    /**
     * Returns null when no data was saved for the handle or it has been removed.
     */
    public static DialogData getState(long cppDialogHandle) {
        return states.get(cppDialogHandle);
    }

    /**
     * Drops the saved data for every handle at once. It does not touch any attached dialog
     * fragments.
     */
    public static void removeAllStates() {
        states.clear();
    }

    /**
     * Removing a handle that has no saved data leaves the map unchanged.
     */
    public static void removeState(long cppDialogHandle) {
        states.remove(cppDialogHandle);
    }

    /**
     * Overwrites any data already stored for the same handle.
     */
    public static void saveState(long cppDialogHandle, DialogData data) {
        states.put(cppDialogHandle, data);
    }

    /**
     * Attaches an already-built dialog under the handle-0 tag of simpleDialogName, then shows it.
     * The add happens only when no fragment holds that tag yet. If one does, the existing fragment
     * stays and the passed dialog is not added, but the calls below still run on the passed
     * dialog. The name lookup sits outside the try, so an unknown name throws a
     * NullPointerException when info.layoutId is read.
     */
    public static void showSimpleDialog(GenericDialog dialog, ElmeDorActivity activity, String simpleDialogName) {
        DialogInfo info = dialogs.get(simpleDialogName);
        try {
            // The tag is built by hand with a fixed "_0_" handle, matching what createSimpleDialog
            // and destroySimpleDialog use for the same layout.
            final String tag = "_dialog_" + String.valueOf(info.layoutId) + "_0_";
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment oldDialog = fragmentManager.findFragmentByTag(tag);
            if (oldDialog == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(dialog, tag);
                fragmentTransaction.commitAllowingStateLoss();
                // Running the transaction at once attaches the dialog before the calls below use
                // its underlying dialog. Errors from the add are swallowed by the empty catch.
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {

        }
        // These calls sit outside the try, so an exception from them reaches the caller.
        // Cancel-on-outside-touch is turned off before the dialog is shown, so only the dialog's
        // own controls can close it.
        dialog.getDialog().setCanceledOnTouchOutside(false);
        dialog.getDialog().show();
        // As in _createDialog, showing a dialog updates the app's last activity time. This happens
        // only after show() returns normally.
        ElmeDorApp.getInstance().updateLastActivityTime();

    }
}
