/*
 * Declares string resource identifiers as int constants, mostly literals in one rising run, plus
 * one value read from the app's generated R class. FIRST_ID is set in the static block to the
 * value just below that run. Because FIRST_ID is not a compile-time constant, it is read from this
 * class at run time. The literal fields, by contrast, are copied into calling code when it is
 * compiled. Reading FIRST_ID or STRING_PUSH_ID_1 makes this class initialize, but reading a
 * literal field does not.
 */
package app.resources;

import com.insta.rewards.R;

/**
 * The class holds only static fields, so callers reach every id through the class name. Being
 * final, it cannot be subclassed.
 */
public final class StringIds {

    /**
     * This is a blank final, given its value exactly once in the static block. With 2131623994 it
     * sits one below abc_action_bar_home_description (2131623995), so subtracting it from an id
     * gives that id's distance from it. For example, abc_capital_on gives 2131624002 - 2131623994
     * = 8.
     */
    public static final int FIRST_ID;

    /**
     * A literal like this is a compile-time constant, so javac copies the number into every class
     * that reads it. Editing a value here changes nothing in those callers until they are
     * recompiled too.
     */
    public static final int abc_action_bar_home_description = 2131623995;

    public static final int abc_action_bar_up_description = 2131623996;

    public static final int abc_action_menu_overflow_description = 2131623997;

    public static final int abc_action_mode_done = 2131623998;

    public static final int abc_activity_chooser_view_see_all = 2131623999;

    public static final int abc_activitychooserview_choose_application = 2131624000;

    public static final int abc_capital_off = 2131624001;

    public static final int abc_capital_on = 2131624002;

    /**
     * From 2131623995 through 2131624021 each field is exactly one above the field before it, with
     * no gaps.
     */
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

    /**
     * This jumps from 2131624021 to 2131624036, so the fourteen values between them have no field
     * in this class. 2131624037 is skipped again before the next line.
     */
    public static final int app_name = 2131624036;

    public static final int appbar_scrolling_view_behavior = 2131624038;

    public static final int bottom_sheet_behavior = 2131624039;

    public static final int bottomsheet_action_expand_halfway = 2131624040;

    public static final int character_counter_content_description = 2131624041;

    public static final int character_counter_overflowed_content_description = 2131624042;

    public static final int character_counter_pattern = 2131624043;

    public static final int chip_text = 2131624044;

    public static final int clear_text_end_icon_content_description = 2131624045;

    /**
     * 2131624046 has no field here. Likewise 2131624048 is skipped between this line and the next.
     */
    public static final int common_google_play_services_unknown_issue = 2131624047;

    public static final int error_icon_content_description = 2131624049;

    public static final int exposed_dropdown_menu_content_description = 2131624050;

    public static final int fab_transformation_scrim_behavior = 2131624051;

    public static final int fab_transformation_sheet_behavior = 2131624052;

    /**
     * The run resumes at one-step increments and ends at 2131624053 before a large jump.
     */
    public static final int fcm_fallback_notification_channel_label = 2131624053;

    /**
     * This jumps from 2131624053 to 2131624087, leaving thirty-three values unassigned in this
     * class.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131624087;

    public static final int icon_content_description = 2131624088;

    /**
     * 2131624089 and 2131624090 are skipped, so this field is three above
     * icon_content_description.
     */
    public static final int item_view_role_description = 2131624091;

    public static final int material_clock_display_divider = 2131624092;

    public static final int material_clock_toggle_content_description = 2131624093;

    public static final int material_hour_selection = 2131624094;

    public static final int material_hour_suffix = 2131624095;

    public static final int material_minute_selection = 2131624096;

    public static final int material_minute_suffix = 2131624097;

    public static final int material_motion_easing_accelerated = 2131624098;

    public static final int material_motion_easing_decelerated = 2131624099;

    public static final int material_motion_easing_emphasized = 2131624100;

    public static final int material_motion_easing_linear = 2131624101;

    public static final int material_motion_easing_standard = 2131624102;

    public static final int material_slider_range_end = 2131624103;

    public static final int material_slider_range_start = 2131624104;

    public static final int material_timepicker_am = 2131624105;

    public static final int material_timepicker_clock_mode_description = 2131624106;

    public static final int material_timepicker_hour = 2131624107;

    public static final int material_timepicker_minute = 2131624108;

    public static final int material_timepicker_pm = 2131624109;

    public static final int material_timepicker_select_time = 2131624110;

    public static final int material_timepicker_text_input_mode_description = 2131624111;

    /**
     * The one-step run continues unbroken from 2131624092 through 2131624151.
     */
    public static final int mtrl_badge_numberless_content_description = 2131624112;

    public static final int mtrl_chip_close_icon_content_description = 2131624113;

    public static final int mtrl_exceed_max_badge_number_content_description = 2131624114;

    public static final int mtrl_exceed_max_badge_number_suffix = 2131624115;

    public static final int mtrl_picker_a11y_next_month = 2131624116;

    public static final int mtrl_picker_a11y_prev_month = 2131624117;

    public static final int mtrl_picker_announce_current_selection = 2131624118;

    public static final int mtrl_picker_cancel = 2131624119;

    public static final int mtrl_picker_confirm = 2131624120;

    public static final int mtrl_picker_date_header_selected = 2131624121;

    public static final int mtrl_picker_date_header_title = 2131624122;

    public static final int mtrl_picker_date_header_unselected = 2131624123;

    public static final int mtrl_picker_day_of_week_column_header = 2131624124;

    public static final int mtrl_picker_invalid_format = 2131624125;

    public static final int mtrl_picker_invalid_format_example = 2131624126;

    public static final int mtrl_picker_invalid_format_use = 2131624127;

    public static final int mtrl_picker_invalid_range = 2131624128;

    public static final int mtrl_picker_navigate_to_year_description = 2131624129;

    public static final int mtrl_picker_out_of_range = 2131624130;

    public static final int mtrl_picker_range_header_only_end_selected = 2131624131;

    public static final int mtrl_picker_range_header_only_start_selected = 2131624132;

    public static final int mtrl_picker_range_header_selected = 2131624133;

    public static final int mtrl_picker_range_header_title = 2131624134;

    public static final int mtrl_picker_range_header_unselected = 2131624135;

    /**
     * Every literal is larger than the literal declared above it. As a result, no two literal
     * fields in this class share a value.
     */
    public static final int mtrl_picker_save = 2131624136;

    public static final int mtrl_picker_text_input_date_hint = 2131624137;

    public static final int mtrl_picker_text_input_date_range_end_hint = 2131624138;

    public static final int mtrl_picker_text_input_date_range_start_hint = 2131624139;

    public static final int mtrl_picker_text_input_day_abbr = 2131624140;

    public static final int mtrl_picker_text_input_month_abbr = 2131624141;

    public static final int mtrl_picker_text_input_year_abbr = 2131624142;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131624143;

    public static final int mtrl_picker_toggle_to_day_selection = 2131624144;

    public static final int mtrl_picker_toggle_to_text_input_mode = 2131624145;

    public static final int mtrl_picker_toggle_to_year_selection = 2131624146;

    public static final int password_toggle_content_description = 2131624147;

    public static final int path_password_eye = 2131624148;

    public static final int path_password_eye_mask_strike_through = 2131624149;

    public static final int path_password_eye_mask_visible = 2131624150;

    public static final int path_password_strike_through = 2131624151;

    /**
     * 2131624152 and 2131624153 are skipped before this field.
     */
    public static final int search_menu_title = 2131624154;

    /**
     * This is the last literal in the run, three above search_menu_title. It is followed by the
     * field read from R, whose value is not fixed here.
     */
    public static final int status_bar_notification_info_overflow = 2131624157;

    // RewardToast's "Receive": the app's own string, taken from R, outside the numbered run above
    public static final int STRING_PUSH_ID_1 = R.string.push_receive;

    static {
        // Java runs static initializers in textual order. By the time this assignment runs,
        // STRING_PUSH_ID_1 has therefore already been read from R. Any read of FIRST_ID triggers
        // both steps, since neither value can be copied into callers at compile time.
        FIRST_ID = 2131623994;
    }
}
