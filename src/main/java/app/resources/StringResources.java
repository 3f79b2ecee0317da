/*
 * Integer identifiers for string resources, one static final field per name, with no methods; code
 * passes these numbers to a lookup to get the actual text. Most fields are constants set where
 * they are declared. The state_ fields other than state_failed, and time_remaining_notification,
 * are blank finals given their values in the static block at the end, so all of the state_
 * identifiers are set once class initialization finishes.
 */
package app.resources;

public final class StringResources {

    /**
     * The abc_ identifiers are consecutive, one per field in declaration order, running from
     * 2131689484 here to 2131689510 for abc_toolbar_collapse_description.
     */
    public static final int abc_action_bar_home_description = 2131689484;

    public static final int abc_action_bar_up_description = 2131689485;

    public static final int abc_action_menu_overflow_description = 2131689486;

    public static final int abc_action_mode_done = 2131689487;

    public static final int abc_activity_chooser_view_see_all = 2131689488;

    public static final int abc_activitychooserview_choose_application = 2131689489;

    public static final int abc_capital_off = 2131689490;

    public static final int abc_capital_on = 2131689491;

    public static final int abc_menu_alt_shortcut_label = 2131689492;

    public static final int abc_menu_ctrl_shortcut_label = 2131689493;

    public static final int abc_menu_delete_shortcut_label = 2131689494;

    public static final int abc_menu_enter_shortcut_label = 2131689495;

    public static final int abc_menu_function_shortcut_label = 2131689496;

    public static final int abc_menu_meta_shortcut_label = 2131689497;

    public static final int abc_menu_shift_shortcut_label = 2131689498;

    public static final int abc_menu_space_shortcut_label = 2131689499;

    public static final int abc_menu_sym_shortcut_label = 2131689500;

    public static final int abc_prepend_shortcut_label = 2131689501;

    public static final int abc_search_hint = 2131689502;

    public static final int abc_searchview_description_clear = 2131689503;

    public static final int abc_searchview_description_query = 2131689504;

    public static final int abc_searchview_description_search = 2131689505;

    public static final int abc_searchview_description_submit = 2131689506;

    public static final int abc_searchview_description_voice = 2131689507;

    public static final int abc_shareactionprovider_share_with = 2131689508;

    public static final int abc_shareactionprovider_share_with_application = 2131689509;

    public static final int abc_toolbar_collapse_description = 2131689510;

    /**
     * The identifiers need not be contiguous across groups: the next block starts at 2131689587,
     * and search_menu_title takes 2131689591 rather than 2131689590.
     */
    public static final int kilobytes_per_second = 2131689587;

    public static final int notification_download_complete = 2131689588;

    public static final int notification_download_failed = 2131689589;

    public static final int search_menu_title = 2131689591;

    /**
     * Declared without a value, so Java requires the static block to assign it exactly once;
     * removing that assignment is a compile error.
     */
    public static final int state_completed;

    public static final int state_connecting;

    public static final int state_downloading;

    /**
     * Unlike its state_ neighbours this one is a compile-time constant. Its value 2131689595 sits
     * between state_downloading (2131689594) and state_failed_cancelled (2131689596), so the
     * state_ identifiers stay consecutive from 2131689592 to 2131689609.
     */
    public static final int state_failed = 2131689595;

    public static final int state_failed_cancelled;

    public static final int state_failed_fetching_url;

    public static final int state_failed_sdcard_full;

    public static final int state_failed_unlicensed;

    public static final int state_fetching_url;

    public static final int state_idle;

    public static final int state_paused_by_request;

    public static final int state_paused_network_setup_failure;

    public static final int state_paused_network_unavailable;

    public static final int state_paused_roaming;

    public static final int state_paused_sdcard_unavailable;

    public static final int state_paused_wifi_disabled;

    public static final int state_paused_wifi_unavailable;

    public static final int state_unknown;

    /**
     * Takes 2131689610, one past state_unknown's 2131689609, so it continues the same run.
     */
    public static final int status_bar_notification_info_overflow = 2131689610;

    public static final int time_remaining = 2131689611;

    /**
     * Assigned 2131689612 in the static block, one past time_remaining's 2131689611.
     */
    public static final int time_remaining_notification;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Because these are not constant expressions, other classes read them at runtime instead
        // of copying the numbers in, and a switch cannot use them as case labels; the constant
        // fields above can be used as case labels.
        state_completed = 2131689592;
        state_connecting = 2131689593;
        state_downloading = 2131689594;
        state_failed_cancelled = 2131689596;
        state_failed_fetching_url = 2131689597;
        state_failed_sdcard_full = 2131689598;
        state_failed_unlicensed = 2131689599;
        state_fetching_url = 2131689600;
        state_idle = 2131689601;
        state_paused_by_request = 2131689602;
        state_paused_network_setup_failure = 2131689603;
        state_paused_network_unavailable = 2131689604;
        state_paused_roaming = 2131689605;
        state_paused_sdcard_unavailable = 2131689606;
        state_paused_wifi_disabled = 2131689607;
        state_paused_wifi_unavailable = 2131689608;
        state_unknown = 2131689609;
        time_remaining_notification = 2131689612;
    }
}
