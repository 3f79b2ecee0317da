/*
 * Holds named int constants and nothing else: no methods and no state beyond these values. The
 * values rise in declaration order and fall into five runs, separated by gaps, in which each value
 * is one more than the one above. Nothing links one field to another, so a caller must name the
 * field it wants rather than derive it from a neighbour by adding an offset. Every field is static
 * final and set from a literal, so Java treats it as a compile-time constant and copies the value
 * into each class that reads it; a changed number reaches callers only after they are recompiled.
 */
package app.res;

/**
 * Declared final so it cannot be subclassed; with no constructor written, Java supplies a public
 * no-argument one, but an instance carries nothing the static fields do not already give.
 */
public final class DimenIds {
  
  
  /**
   * First run: from 2131099841 here through abc_text_size_title_material_toolbar at 2131099918,
   * each field is one more than the one above, 78 fields in all (2131099918 − 2131099841 + 1 =
   * 78). Java does not require constant values to be distinct, so a field inserted mid-run with
   * the next number would silently share a value with the field that already holds it.
   */
  public static final int abc_action_bar_content_inset_material = 2131099841;
  public static final int abc_action_bar_content_inset_with_nav = 2131099842;
  public static final int abc_action_bar_default_height_material = 2131099843;
  public static final int abc_action_bar_default_padding_end_material = 2131099844;
  public static final int abc_action_bar_default_padding_start_material = 2131099845;
  public static final int abc_action_bar_elevation_material = 2131099846;
  public static final int abc_action_bar_icon_vertical_padding_material = 2131099847;
  public static final int abc_action_bar_overflow_padding_end_material = 2131099848;
  public static final int abc_action_bar_overflow_padding_start_material = 2131099849;
  public static final int abc_action_bar_stacked_max_height = 2131099850;
  public static final int abc_action_bar_stacked_tab_max_width = 2131099851;
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131099852;
  public static final int abc_action_bar_subtitle_top_margin_material = 2131099853;
  public static final int abc_action_button_min_height_material = 2131099854;
  public static final int abc_action_button_min_width_material = 2131099855;
  public static final int abc_action_button_min_width_overflow_material = 2131099856;
  public static final int abc_alert_dialog_button_bar_height = 2131099857;
  public static final int abc_alert_dialog_button_dimen = 2131099858;
  public static final int abc_button_inset_horizontal_material = 2131099859;
  public static final int abc_button_inset_vertical_material = 2131099860;
  public static final int abc_button_padding_horizontal_material = 2131099861;
  public static final int abc_button_padding_vertical_material = 2131099862;
  public static final int abc_cascading_menus_min_smallest_width = 2131099863;
  public static final int abc_config_prefDialogWidth = 2131099864;
  public static final int abc_control_corner_material = 2131099865;
  public static final int abc_control_inset_material = 2131099866;
  public static final int abc_control_padding_material = 2131099867;
  public static final int abc_dialog_corner_radius_material = 2131099868;
  /**
   * The four abc_dialog_fixed_ fields take 2131099869 to 2131099872 in the order height major,
   * height minor, width major, width minor; each number is written out literally, so reordering
   * the declarations changes no value.
   */
  public static final int abc_dialog_fixed_height_major = 2131099869;
  public static final int abc_dialog_fixed_height_minor = 2131099870;
  public static final int abc_dialog_fixed_width_major = 2131099871;
  public static final int abc_dialog_fixed_width_minor = 2131099872;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131099873;
  public static final int abc_dialog_list_padding_top_no_title = 2131099874;
  public static final int abc_dialog_min_width_major = 2131099875;
  public static final int abc_dialog_min_width_minor = 2131099876;
  public static final int abc_dialog_padding_material = 2131099877;
  public static final int abc_dialog_padding_top_material = 2131099878;
  public static final int abc_dialog_title_divider_material = 2131099879;
  /**
   * The _dark and _light pair differs by one (2131099880 and 2131099881), but nothing ties the
   * two, so switching variant means naming the other field rather than adding or subtracting 1.
   */
  public static final int abc_disabled_alpha_material_dark = 2131099880;
  public static final int abc_disabled_alpha_material_light = 2131099881;
  public static final int abc_dropdownitem_icon_width = 2131099882;
  public static final int abc_dropdownitem_text_padding_left = 2131099883;
  public static final int abc_dropdownitem_text_padding_right = 2131099884;
  public static final int abc_edit_text_inset_bottom_material = 2131099885;
  public static final int abc_edit_text_inset_horizontal_material = 2131099886;
  public static final int abc_edit_text_inset_top_material = 2131099887;
  public static final int abc_floating_window_z = 2131099888;
  public static final int abc_list_item_height_large_material = 2131099889;
  public static final int abc_list_item_height_material = 2131099890;
  public static final int abc_list_item_height_small_material = 2131099891;
  public static final int abc_list_item_padding_horizontal_material = 2131099892;
  public static final int abc_panel_menu_list_width = 2131099893;
  public static final int abc_progress_bar_height_material = 2131099894;
  public static final int abc_search_view_preferred_height = 2131099895;
  public static final int abc_search_view_preferred_width = 2131099896;
  public static final int abc_seekbar_track_background_height_material = 2131099897;
  public static final int abc_seekbar_track_progress_height_material = 2131099898;
  public static final int abc_select_dialog_padding_start_material = 2131099899;
  public static final int abc_switch_padding = 2131099900;
  public static final int abc_text_size_body_1_material = 2131099901;
  public static final int abc_text_size_body_2_material = 2131099902;
  public static final int abc_text_size_button_material = 2131099903;
  public static final int abc_text_size_caption_material = 2131099904;
  public static final int abc_text_size_display_1_material = 2131099905;
  public static final int abc_text_size_display_2_material = 2131099906;
  public static final int abc_text_size_display_3_material = 2131099907;
  public static final int abc_text_size_display_4_material = 2131099908;
  public static final int abc_text_size_headline_material = 2131099909;
  public static final int abc_text_size_large_material = 2131099910;
  public static final int abc_text_size_medium_material = 2131099911;
  public static final int abc_text_size_menu_header_material = 2131099912;
  public static final int abc_text_size_menu_material = 2131099913;
  public static final int abc_text_size_small_material = 2131099914;
  public static final int abc_text_size_subhead_material = 2131099915;
  public static final int abc_text_size_subtitle_material_toolbar = 2131099916;
  public static final int abc_text_size_title_material = 2131099917;
  public static final int abc_text_size_title_material_toolbar = 2131099918;
  /**
   * Second run, nine fields from 2131099922 to 2131099930; the previous field holds 2131099918, so
   * 2131099919 to 2131099921 belong to no field in this class.
   */
  public static final int compat_button_inset_horizontal_material = 2131099922;
  public static final int compat_button_inset_vertical_material = 2131099923;
  public static final int compat_button_padding_horizontal_material = 2131099924;
  public static final int compat_button_padding_vertical_material = 2131099925;
  public static final int compat_control_corner_material = 2131099926;
  public static final int compat_notification_large_icon_max_height = 2131099927;
  public static final int compat_notification_large_icon_max_width = 2131099928;
  /**
   * These share their names' endings with abc_disabled_alpha_material_dark and _light above but
   * hold different values (2131099929 against 2131099880), so the two sets cannot stand in for
   * each other.
   */
  public static final int disabled_alpha_material_dark = 2131099929;
  public static final int disabled_alpha_material_light = 2131099930;
  /**
   * Third run, seven fields from 2131099934 to 2131099940, after skipping 2131099931 to
   * 2131099933.
   */
  public static final int highlight_alpha_material_colored = 2131099934;
  public static final int highlight_alpha_material_dark = 2131099935;
  public static final int highlight_alpha_material_light = 2131099936;
  public static final int hint_alpha_material_dark = 2131099937;
  public static final int hint_alpha_material_light = 2131099938;
  public static final int hint_pressed_alpha_material_dark = 2131099939;
  public static final int hint_pressed_alpha_material_light = 2131099940;
  /**
   * Fourth run, fifteen fields from 2131099948 to 2131099962, after skipping the seven numbers
   * 2131099941 to 2131099947.
   */
  public static final int notification_action_icon_size = 2131099948;
  public static final int notification_action_text_size = 2131099949;
  public static final int notification_big_circle_margin = 2131099950;
  public static final int notification_content_margin_start = 2131099951;
  public static final int notification_large_icon_height = 2131099952;
  public static final int notification_large_icon_width = 2131099953;
  public static final int notification_main_column_padding_top = 2131099954;
  public static final int notification_media_narrow_margin = 2131099955;
  public static final int notification_right_icon_size = 2131099956;
  public static final int notification_right_side_padding_top = 2131099957;
  public static final int notification_small_icon_background_padding = 2131099958;
  public static final int notification_small_icon_size_as_large = 2131099959;
  public static final int notification_subtext_size = 2131099960;
  public static final int notification_top_pad = 2131099961;
  public static final int notification_top_pad_large_text = 2131099962;
  /**
   * Last run, eight fields from 2131099978 to 2131099985, after a gap of fifteen numbers
   * (2131099963 to 2131099977). 2131099985 is the largest value here and lies below the smallest
   * value in DrawableIds, 2131165184, so no number belongs to a field in both classes.
   */
  public static final int tooltip_corner_radius = 2131099978;
  public static final int tooltip_horizontal_padding = 2131099979;
  public static final int tooltip_margin = 2131099980;
  public static final int tooltip_precise_anchor_extra_offset = 2131099981;
  public static final int tooltip_precise_anchor_threshold = 2131099982;
  public static final int tooltip_vertical_padding = 2131099983;
  public static final int tooltip_y_offset_non_touch = 2131099984;
  public static final int tooltip_y_offset_touch = 2131099985;
  
}
