/*
 * Holds int identifiers as public static final fields and nothing else. Most are compile-time
 * constants with initialisers. Sixteen are blank finals given their values in the static block,
 * which runs once when the class is first initialised. All values are distinct and rise in
 * declaration order, with the blank finals sitting in the gaps between their initialised
 * neighbours.
 */
package app.tracking;

public final class UiStringIds {

  /**
   * From here through adjoe_please_wait, each value is one above the previous, from 2131623995 to
   * 2131624022. Each is a compile-time constant that the compiler copies into any class reading
   * it, so a changed value reaches that class only when it is recompiled.
   */
  public static final int abc_action_bar_home_description = 2131623995;
  public static final int abc_action_bar_up_description = 2131623996;
  public static final int abc_action_menu_overflow_description = 2131623997;
  public static final int abc_action_mode_done = 2131623998;
  public static final int abc_activity_chooser_view_see_all = 2131623999;
  public static final int abc_activitychooserview_choose_application = 2131624000;
  public static final int abc_capital_off = 2131624001;
  public static final int abc_capital_on = 2131624002;
  public static final int abc_menu_alt_shortcut_label = 2131624003;
  public static final int abc_menu_ctrl_shortcut_label = 2131624004;
  public static final int abc_menu_delete_shortcut_label = 2131624005;
  public static final int abc_menu_enter_shortcut_label = 2131624006;
  public static final int abc_menu_function_shortcut_label = 2131624007;
  public static final int abc_menu_meta_shortcut_label = 2131624008;
  public static final int abc_menu_shift_shortcut_label = 2131624009;
  public static final int abc_menu_space_shortcut_label = 2131624010;
  public static final int abc_menu_sym_shortcut_label = 2131624011;
  public static final int abc_prepend_shortcut_label = 2131624012;
  public static final int abc_search_hint = 2131624013;
  public static final int abc_searchview_description_clear = 2131624014;
  public static final int abc_searchview_description_query = 2131624015;
  public static final int abc_searchview_description_search = 2131624016;
  public static final int abc_searchview_description_submit = 2131624017;
  public static final int abc_searchview_description_voice = 2131624018;
  public static final int abc_shareactionprovider_share_with = 2131624019;
  public static final int abc_shareactionprovider_share_with_application = 2131624020;
  public static final int abc_toolbar_collapse_description = 2131624021;
  public static final int adjoe_please_wait = 2131624022;
  /**
   * This field and the five after it are blank finals, given 2131624023 through 2131624028 in the
   * static block, between adjoe_please_wait at 2131624022 and the next initialised field at
   * 2131624029. Because they are not compile-time constants, other classes read them from here at
   * run time, and they cannot serve as switch case labels or annotation values.
   */
  public static final int adjoe_sdk_channel_default_description;
  public static final int adjoe_sdk_channel_default_name;
  public static final int adjoe_sdk_engagement_notification_text;
  public static final int adjoe_sdk_engagement_notification_title;
  public static final int adjoe_sdk_return_to_app_text;
  public static final int adjoe_sdk_return_to_app_title;
  public static final int adjoe_sdk_startup_permission_notification_text = 2131624029;
  public static final int adjoe_sdk_startup_permission_notification_title = 2131624030;
  /**
   * Five more blank finals, set to 2131624031 through 2131624035 below.
   */
  public static final int adjoe_sdk_test_user_setup_failed;
  public static final int adjoe_sdk_test_user_setup_invalid_sdk_hash;
  public static final int adjoe_sdk_test_user_setup_invalid_token;
  public static final int adjoe_sdk_test_user_setup_success;
  public static final int adjoe_sdk_test_user_setup_too_many_requests;
  /**
   * From app_name on, values still rise with each field but skip numbers, for example from
   * 2131624036 to 2131624038 and from 2131624043 to 2131624047.
   */
  public static final int app_name = 2131624036;
  public static final int appbar_scrolling_view_behavior = 2131624038;
  public static final int bottom_sheet_behavior = 2131624039;
  public static final int character_counter_content_description = 2131624041;
  public static final int character_counter_pattern = 2131624043;
  public static final int common_google_play_services_unknown_issue = 2131624047;
  public static final int fab_transformation_scrim_behavior = 2131624051;
  public static final int fab_transformation_sheet_behavior = 2131624052;
  public static final int fg_notification_10_text = 2131624054;
  public static final int fg_notification_10_title = 2131624055;
  public static final int fg_notification_11_text = 2131624056;
  public static final int fg_notification_11_title = 2131624057;
  public static final int fg_notification_1_text = 2131624058;
  public static final int fg_notification_1_title = 2131624059;
  public static final int fg_notification_2_text = 2131624060;
  /**
   * Blank final set to 2131624061, between fg_notification_2_text at 2131624060 and
   * fg_notification_2_title at 2131624062.
   */
  public static final int fg_notification_2_text_more_general;
  public static final int fg_notification_2_title = 2131624062;
  /**
   * Blank final set to 2131624063 below.
   */
  public static final int fg_notification_2_title_value_currency;
  public static final int fg_notification_3_text = 2131624064;
  public static final int fg_notification_3_title = 2131624065;
  public static final int fg_notification_4_reward_center = 2131624066;
  public static final int fg_notification_4_text = 2131624067;
  public static final int fg_notification_4_title = 2131624068;
  public static final int fg_notification_4_try_new_app = 2131624069;
  public static final int fg_notification_5_text = 2131624070;
  public static final int fg_notification_5_title = 2131624071;
  public static final int fg_notification_6_text = 2131624072;
  public static final int fg_notification_6_title = 2131624073;
  public static final int fg_notification_7_text = 2131624074;
  public static final int fg_notification_7_title = 2131624075;
  public static final int fg_notification_8_bonus_factor_text = 2131624076;
  public static final int fg_notification_8_text = 2131624077;
  public static final int fg_notification_8_title = 2131624078;
  public static final int fg_notification_9_text = 2131624079;
  public static final int fg_notification_9_title = 2131624080;
  public static final int hide_bottom_view_on_scroll_behavior = 2131624087;
  public static final int in_app_reward_notification_text = 2131624089;
  public static final int in_app_reward_notification_title = 2131624090;
  public static final int mtrl_chip_close_icon_content_description = 2131624113;
  public static final int password_toggle_content_description = 2131624147;
  public static final int path_password_eye = 2131624148;
  public static final int path_password_eye_mask_strike_through = 2131624149;
  public static final int path_password_eye_mask_visible = 2131624150;
  public static final int path_password_strike_through = 2131624151;
  /**
   * Blank final set to 2131624152, between 2131624151 and 2131624154.
   */
  public static final int pir_reward_notification_text;
  public static final int search_menu_title = 2131624154;
  public static final int session_progress = 2131624155;
  public static final int session_started = 2131624156;
  public static final int status_bar_notification_info_overflow = 2131624157;
  /**
   * This field and the next are blank finals set to 2131624163 and 2131624164, just below the last
   * field's 2131624165.
   */
  public static final int usage_access_headsup_notification_content;
  public static final int usage_access_headsup_notification_title;
  public static final int weekly_progress = 2131624165;

  static {
    // Assigns each of the sixteen blank finals exactly once. Java rejects the class if any is left
    // unassigned or assigned twice, so a new blank final needs its own line here.
    adjoe_sdk_channel_default_description = 2131624023;
    adjoe_sdk_channel_default_name = 2131624024;
    adjoe_sdk_engagement_notification_text = 2131624025;
    adjoe_sdk_engagement_notification_title = 2131624026;
    adjoe_sdk_return_to_app_text = 2131624027;
    adjoe_sdk_return_to_app_title = 2131624028;
    adjoe_sdk_test_user_setup_failed = 2131624031;
    adjoe_sdk_test_user_setup_invalid_sdk_hash = 2131624032;
    adjoe_sdk_test_user_setup_invalid_token = 2131624033;
    adjoe_sdk_test_user_setup_success = 2131624034;
    adjoe_sdk_test_user_setup_too_many_requests = 2131624035;
    fg_notification_2_text_more_general = 2131624061;
    fg_notification_2_title_value_currency = 2131624063;
    pir_reward_notification_text = 2131624152;
    usage_access_headsup_notification_content = 2131624163;
    usage_access_headsup_notification_title = 2131624164;
  }

}
