/*
 * Holds view ID constants used to find and identify chat views, as in the transcript button lookup
 * with findViewById and the toolbar's checks against a clicked view's getId. Each ID must equal
 * the one on the matching view in the inflated layout. Otherwise lookups return null and click
 * checks never match.
 */
package com.belnetra.sdk;

public final class IdResources {
	public static final int bc_avatar                  = 2131230830;
	public static final int bc_belnetra                = 2131230831;
	public static final int bc_busy_view               = 2131230832;
	public static final int bc_chat                    = 2131230833;
	public static final int bc_chat_history            = 2131230834;
	public static final int bc_chat_main               = 2131230835;
	public static final int bc_close_button            = 2131230836;
	public static final int bc_edit_text               = 2131230837;
	/**
	 * ChatActiveView hides and disables the view with this ID once the chat is active.
	 */
	public static final int bc_email_transcript        = 2131230838;
	/**
	 * ToolbarClickListener returns early for this ID, skipping even the base click handler.
	 */
	public static final int bc_end_chat                = 2131230839;
	public static final int bc_end_chat_separator      = 2131230840;
	public static final int bc_floating_label          = 2131230841;
	public static final int bc_form_additional_heading = 2131230842;
	public static final int bc_form_container          = 2131230843;
	public static final int bc_form_fields             = 2131230844;
	public static final int bc_form_label              = 2131230845;
	public static final int bc_form_rating             = 2131230846;
	public static final int bc_form_select             = 2131230847;
	public static final int bc_form_select_option      = 2131230848;
	public static final int bc_form_select_option_label = 2131230849;
	public static final int bc_form_submit             = 2131230850;
	public static final int bc_form_text               = 2131230851;
	public static final int bc_form_title              = 2131230852;
	public static final int bc_history_bubble          = 2131230853;
	public static final int bc_history_stub_import     = 2131230854;
	public static final int bc_message_area            = 2131230855;
	public static final int bc_send_button             = 2131230856;
	public static final int bc_sender                  = 2131230857;
	public static final int bc_text                    = 2131230858;
	public static final int bc_time                    = 2131230859;
	public static final int bc_typing_indicator        = 2131230860;
	public static final int loading_spinner            = 2131231152;
	/**
	 * ToolbarBuilder registers this ID and the next for clicks, and they lead to minimize and
	 * closeChat respectively.
	 */
	public static final int elmedor_minimize        = 2131231270;
	public static final int elmedor_try_close_chat  = 2131231271;

}
