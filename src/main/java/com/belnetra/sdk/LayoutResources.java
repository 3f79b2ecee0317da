/*
 * Holds layout resource IDs for the chat screen and activity, message bubbles per sender, form
 * field variants and the two chat history views.
 */
package com.belnetra.sdk;

public final class LayoutResources {
	/**
	 * There is one bubble layout each for operator, system and visitor messages.
	 */
	public static final int bc_bubble_operator                   = 2131427361;
	public static final int bc_bubble_system                     = 2131427362;
	public static final int bc_bubble_visitor                    = 2131427363;
	public static final int bc_chat                              = 2131427364;
	public static final int bc_chat_activity                     = 2131427365;
	/**
	 * The form container comes first, followed by one layout per field kind, with text split into
	 * single-line and multiline.
	 */
	public static final int bc_form                              = 2131427366;
	public static final int bc_form_email                        = 2131427367;
	public static final int bc_form_phone                        = 2131427368;
	public static final int bc_form_rating                       = 2131427369;
	public static final int bc_form_select                       = 2131427370;
	public static final int bc_form_select_option                = 2131427371;
	public static final int bc_form_text                         = 2131427372;
	public static final int bc_form_text_multiline               = 2131427373;
	public static final int bc_list_view_history                 = 2131427374;
	public static final int bc_web_history                       = 2131427375;
	/**
	 * Numbered apart from the bc_ run above.
	 */
	public static final int pyr_bc_chat                          = 2131427648;
}
