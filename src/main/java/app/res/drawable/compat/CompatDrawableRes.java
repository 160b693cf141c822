/*
 * Repeats, under the same names and with the same numbers, the abc_, notification_ and tooltip_
 * identifiers of DrawableRes, leaving out its avd_, design_, ic_mtrl_, mtrl_ and navigation_
 * entries. Nothing links the two classes, so a number changed in one is not seen through the
 * other, and readers of either class get only that class's copy. Of the 84 abc_ fields, 39 take
 * literals and are compile-time constants inlined into readers. The other 45 are blank finals that
 * the static initializer at the end fills in, so reading any of them initializes this class and
 * fetches the value at run time.
 */
package app.res.drawable.compat;

/**
 * The class is final, so it cannot be subclassed. It keeps Java's implicit public constructor, but
 * every member is static, so an instance holds no data.
 */
public final class CompatDrawableRes {
  /**
   * This field is left blank here, so it must be assigned exactly once in the static block below,
   * like every other field declared without a value. A missing or repeated assignment is a
   * compile-time error.
   */
  public static final int abc_ab_share_pack_mtrl_alpha;

  /**
   * The literal initializer makes this a constant variable. That means it can be used as a switch
   * case label and is copied into readers at compile time, unlike blank neighbours such as
   * abc_ab_share_pack_mtrl_alpha.
   */
  public static final int abc_action_bar_item_background_material = 2131165191;

  public static final int abc_btn_borderless_material;

  public static final int abc_btn_check_material;

  /**
   * Literal and blank fields alternate in name order rather than by number, so whether a field is
   * blank says nothing about its value. For example, abc_btn_check_material (2131165193, blank)
   * sits right next to this field (2131165194, literal).
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;

  public static final int abc_btn_colored_material;

  public static final int abc_btn_default_mtrl_shape;

  public static final int abc_btn_radio_material;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;

  public static final int abc_cab_background_internal_bg;

  public static final int abc_cab_background_top_material;

  public static final int abc_cab_background_top_mtrl_alpha;

  public static final int abc_control_background_material = 2131165206;

  public static final int abc_dialog_material_background;

  public static final int abc_edit_text_material;

  public static final int abc_ic_ab_back_material;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;

  public static final int abc_ic_clear_material = 2131165211;

  public static final int abc_ic_commit_search_api_mtrl_alpha;

  public static final int abc_ic_go_search_api_material = 2131165213;

  public static final int abc_ic_menu_copy_mtrl_am_alpha;

  public static final int abc_ic_menu_cut_mtrl_alpha;

  public static final int abc_ic_menu_overflow_material = 2131165216;

  public static final int abc_ic_menu_paste_mtrl_am_alpha;

  public static final int abc_ic_menu_selectall_mtrl_alpha;

  public static final int abc_ic_menu_share_mtrl_alpha;

  public static final int abc_ic_search_api_material = 2131165220;

  public static final int abc_ic_star_black_16dp = 2131165221;

  public static final int abc_ic_star_black_36dp = 2131165222;

  public static final int abc_ic_star_black_48dp = 2131165223;

  public static final int abc_ic_star_half_black_16dp = 2131165224;

  public static final int abc_ic_star_half_black_36dp = 2131165225;

  public static final int abc_ic_star_half_black_48dp = 2131165226;

  public static final int abc_ic_voice_search_api_material = 2131165227;

  public static final int abc_item_background_holo_dark = 2131165228;

  public static final int abc_item_background_holo_light = 2131165229;

  public static final int abc_list_divider_material = 2131165230;

  /**
   * This field is the only blank one among the abc_list_ names. It receives 2131165231 in the
   * static block, between the literal abc_list_divider_material (2131165230) and
   * abc_list_focused_holo (2131165232).
   */
  public static final int abc_list_divider_mtrl_alpha;

  public static final int abc_list_focused_holo = 2131165232;

  public static final int abc_list_longpressed_holo = 2131165233;

  public static final int abc_list_pressed_holo_dark = 2131165234;

  public static final int abc_list_pressed_holo_light = 2131165235;

  public static final int abc_list_selector_background_transition_holo_dark = 2131165236;

  public static final int abc_list_selector_background_transition_holo_light = 2131165237;

  public static final int abc_list_selector_disabled_holo_dark = 2131165238;

  public static final int abc_list_selector_disabled_holo_light = 2131165239;

  public static final int abc_list_selector_holo_dark = 2131165240;

  public static final int abc_list_selector_holo_light = 2131165241;

  public static final int abc_menu_hardkey_panel_mtrl_mult;

  public static final int abc_popup_background_mtrl_mult;

  public static final int abc_ratingbar_indicator_material;

  public static final int abc_ratingbar_material;

  public static final int abc_ratingbar_small_material;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165247;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165248;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165249;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131165250;

  public static final int abc_scrubber_track_mtrl_alpha = 2131165251;

  public static final int abc_seekbar_thumb_material;

  public static final int abc_seekbar_tick_mark_material;

  public static final int abc_seekbar_track_material;

  public static final int abc_spinner_mtrl_am_alpha;

  public static final int abc_spinner_textfield_background_material;

  public static final int abc_switch_thumb_material;

  public static final int abc_switch_track_mtrl_alpha;

  public static final int abc_tab_indicator_material;

  public static final int abc_tab_indicator_mtrl_alpha = 2131165260;

  public static final int abc_text_cursor_material;

  public static final int abc_text_select_handle_left_mtrl_dark;

  public static final int abc_text_select_handle_left_mtrl_light;

  public static final int abc_text_select_handle_middle_mtrl_dark;

  public static final int abc_text_select_handle_middle_mtrl_light;

  public static final int abc_text_select_handle_right_mtrl_dark;

  public static final int abc_text_select_handle_right_mtrl_light;

  public static final int abc_textfield_activated_mtrl_alpha;

  public static final int abc_textfield_default_mtrl_alpha;

  public static final int abc_textfield_search_activated_mtrl_alpha;

  public static final int abc_textfield_search_default_mtrl_alpha;

  public static final int abc_textfield_search_material;

  /**
   * This is the last abc_ field and is blank. Its value, 2131165273, is the top of the consecutive
   * abc_ run and matches abc_vector_test in DrawableRes.
   */
  public static final int abc_vector_test;

  /**
   * All notification_ fields here are literals, numbered 2131166125 through 2131166136 exactly as
   * in DrawableRes. Like every literal field, they are inlined into readers.
   */
  public static final int notification_action_background = 2131166125;

  public static final int notification_bg = 2131166126;

  public static final int notification_bg_low = 2131166127;

  public static final int notification_bg_low_normal = 2131166128;

  public static final int notification_bg_low_pressed = 2131166129;

  public static final int notification_bg_normal = 2131166130;

  public static final int notification_bg_normal_pressed = 2131166131;

  public static final int notification_icon_background = 2131166132;

  public static final int notification_template_icon_bg = 2131166133;

  public static final int notification_template_icon_low_bg = 2131166134;

  public static final int notification_tile_bg = 2131166135;

  public static final int notify_panel_notification_icon_bg = 2131166136;

  /**
   * These fields are literals with the same values as in DrawableRes, 2131166600 and 2131166601,
   * and they are the highest numbers in this class.
   */
  public static final int tooltip_frame_dark = 2131166600;

  public static final int tooltip_frame_light = 2131166601;

  static {
    // The static block assigns the blank finals in the order they are declared. No assignment
    // reads another field, so the order of these lines does not change any result. Each number
    // equals the one the same name has in DrawableRes; for example, abc_ab_share_pack_mtrl_alpha
    // gets 2131165190 in both classes.
    abc_ab_share_pack_mtrl_alpha = 2131165190;
    abc_btn_borderless_material = 2131165192;
    abc_btn_check_material = 2131165193;
    abc_btn_colored_material = 2131165196;
    abc_btn_default_mtrl_shape = 2131165197;
    abc_btn_radio_material = 2131165198;
    abc_cab_background_internal_bg = 2131165203;
    abc_cab_background_top_material = 2131165204;
    abc_cab_background_top_mtrl_alpha = 2131165205;
    abc_dialog_material_background = 2131165207;
    abc_edit_text_material = 2131165208;
    abc_ic_ab_back_material = 2131165209;
    abc_ic_commit_search_api_mtrl_alpha = 2131165212;
    abc_ic_menu_copy_mtrl_am_alpha = 2131165214;
    abc_ic_menu_cut_mtrl_alpha = 2131165215;
    abc_ic_menu_paste_mtrl_am_alpha = 2131165217;
    abc_ic_menu_selectall_mtrl_alpha = 2131165218;
    abc_ic_menu_share_mtrl_alpha = 2131165219;
    // Java runs this block once, during class initialization. That happens before the first read
    // of any blank final here completes, so ordinary readers never see these fields before the
    // block has assigned them.
    abc_list_divider_mtrl_alpha = 2131165231;
    abc_menu_hardkey_panel_mtrl_mult = 2131165242;
    abc_popup_background_mtrl_mult = 2131165243;
    abc_ratingbar_indicator_material = 2131165244;
    abc_ratingbar_material = 2131165245;
    abc_ratingbar_small_material = 2131165246;
    abc_seekbar_thumb_material = 2131165252;
    abc_seekbar_tick_mark_material = 2131165253;
    abc_seekbar_track_material = 2131165254;
    abc_spinner_mtrl_am_alpha = 2131165255;
    abc_spinner_textfield_background_material = 2131165256;
    abc_switch_thumb_material = 2131165257;
    abc_switch_track_mtrl_alpha = 2131165258;
    abc_tab_indicator_material = 2131165259;
    abc_text_cursor_material = 2131165261;
    abc_text_select_handle_left_mtrl_dark = 2131165262;
    abc_text_select_handle_left_mtrl_light = 2131165263;
    abc_text_select_handle_middle_mtrl_dark = 2131165264;
    abc_text_select_handle_middle_mtrl_light = 2131165265;
    abc_text_select_handle_right_mtrl_dark = 2131165266;
    abc_text_select_handle_right_mtrl_light = 2131165267;
    abc_textfield_activated_mtrl_alpha = 2131165268;
    abc_textfield_default_mtrl_alpha = 2131165269;
    abc_textfield_search_activated_mtrl_alpha = 2131165270;
    abc_textfield_search_default_mtrl_alpha = 2131165271;
    abc_textfield_search_material = 2131165272;
    // This is the last of the 45 assignments. Once the block finishes, every field of the class
    // holds the same number as the field of the same name in DrawableRes.
    abc_vector_test = 2131165273;
  }
}
