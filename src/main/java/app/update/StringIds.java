/*
 * Holds named int constants. UpdateManager passes four of them (app_update_pending,
 * app_update_downloading, app_update_download_failed, update_install_failed) to ToastUtil.show as
 * the message of a toast. Each field is public static final with a literal initializer, so it is a
 * compile-time constant that javac copies into every class that reads it. Changing a value here
 * therefore has no effect on a caller until that caller is recompiled too. Checked one by one, no
 * two constants share a value, so any constant can be told apart from the others by its number
 * alone.
 */
package app.update;

public final class StringIds {

    /**
     * The abc_ names take consecutive values one apart, from 2131755010 for the first to
     * 2131755036 for abc_toolbar_collapse_description, with no gaps and no repeats.
     */
    public static final int abc_action_bar_home_description = 2131755010;
    public static final int abc_action_bar_up_description = 2131755011;
    public static final int abc_action_menu_overflow_description = 2131755012;
    public static final int abc_action_mode_done = 2131755013;
    public static final int abc_activity_chooser_view_see_all = 2131755014;
    public static final int abc_activitychooserview_choose_application = 2131755015;
    public static final int abc_capital_off = 2131755016;
    public static final int abc_capital_on = 2131755017;
    public static final int abc_menu_alt_shortcut_label = 2131755018;
    public static final int abc_menu_ctrl_shortcut_label = 2131755019;
    public static final int abc_menu_delete_shortcut_label = 2131755020;
    public static final int abc_menu_enter_shortcut_label = 2131755021;
    public static final int abc_menu_function_shortcut_label = 2131755022;
    public static final int abc_menu_meta_shortcut_label = 2131755023;
    public static final int abc_menu_shift_shortcut_label = 2131755024;
    public static final int abc_menu_space_shortcut_label = 2131755025;
    public static final int abc_menu_sym_shortcut_label = 2131755026;
    public static final int abc_prepend_shortcut_label = 2131755027;
    public static final int abc_search_hint = 2131755028;
    public static final int abc_searchview_description_clear = 2131755029;
    public static final int abc_searchview_description_query = 2131755030;
    public static final int abc_searchview_description_search = 2131755031;
    public static final int abc_searchview_description_submit = 2131755032;
    public static final int abc_searchview_description_voice = 2131755033;
    public static final int abc_shareactionprovider_share_with = 2131755034;
    public static final int abc_shareactionprovider_share_with_application = 2131755035;
    public static final int abc_toolbar_collapse_description = 2131755036;
    /**
     * From here on values still rise in declaration order but with gaps between them, for example
     * 2131755099 followed by 2131755134 and then 2131755137, so a neighbour's value plus one
     * cannot be assumed.
     */
    public static final int appbar_scrolling_view_behavior = 2131755099;
    public static final int bottom_sheet_behavior = 2131755134;
    public static final int character_counter_content_description = 2131755137;
    public static final int character_counter_overflowed_content_description = 2131755138;
    public static final int character_counter_pattern = 2131755139;
    public static final int chip_text = 2131755142;
    public static final int clear_text_end_icon_content_description = 2131755162;
    public static final int common_google_play_services_unknown_issue = 2131755172;
    public static final int common_loading = 2131755179;
    public static final int common_share_prefix_msg = 2131755181;
    public static final int common_share_title = 2131755182;
    public static final int common_waiting = 2131755185;
    public static final int common_web_load_failed = 2131755186;
    public static final int common_web_net_error = 2131755187;
    /**
     * edit_text_limit, at 2131755278, is the largest value in the run that started with the abc_
     * names; the next group breaks the ascending order.
     */
    public static final int edit_text_limit = 2131755278;
    /**
     * The update-related constants below fall out of ascending order: 2131755095 to 2131755098 are
     * smaller than the values declared just above them. update_install_failed, at 2131756325,
     * belongs numerically between update_install_confirm and update_install_message further down.
     * Of this group, UpdateManager.onStateUpdate reads app_update_download_failed for the UNKNOWN
     * state, app_update_downloading for DOWNLOADING, app_update_pending for PENDING and
     * update_install_failed for FAILED.
     */
    public static final int app_update_download_failed = 2131755095;
    public static final int app_update_downloading = 2131755096;
    public static final int app_update_not_available = 2131755097;
    public static final int app_update_pending = 2131755098;
    public static final int check_for_update = 2131755140;
    public static final int update_install_failed = 2131756325;

    /**
     * Ascending order resumes here, starting at 2131755398, which is above every value declared
     * before it except update_install_failed.
     */
    public static final int error_icon_content_description = 2131755398;
    public static final int exposed_dropdown_menu_content_description = 2131755400;
    public static final int fab_transformation_scrim_behavior = 2131755401;
    public static final int fab_transformation_sheet_behavior = 2131755402;
    public static final int gift_feedback_tip = 2131755668;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755698;
    public static final int hide_update_reminder = 2131755709;
    public static final int icon_content_description = 2131755718;
    public static final int item_view_role_description = 2131755728;
    public static final int material_slider_range_end = 2131755819;
    public static final int material_slider_range_start = 2131755820;
    /**
     * The mtrl_ names take consecutive values one apart, from 2131755831 through 2131755865, so
     * adding or removing one in the middle would shift the pattern for every name after it.
     */
    public static final int mtrl_badge_numberless_content_description = 2131755831;
    public static final int mtrl_chip_close_icon_content_description = 2131755832;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131755833;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131755834;
    public static final int mtrl_picker_a11y_next_month = 2131755835;
    public static final int mtrl_picker_a11y_prev_month = 2131755836;
    public static final int mtrl_picker_announce_current_selection = 2131755837;
    public static final int mtrl_picker_cancel = 2131755838;
    public static final int mtrl_picker_confirm = 2131755839;
    public static final int mtrl_picker_date_header_selected = 2131755840;
    public static final int mtrl_picker_date_header_title = 2131755841;
    public static final int mtrl_picker_date_header_unselected = 2131755842;
    public static final int mtrl_picker_day_of_week_column_header = 2131755843;
    public static final int mtrl_picker_invalid_format = 2131755844;
    public static final int mtrl_picker_invalid_format_example = 2131755845;
    public static final int mtrl_picker_invalid_format_use = 2131755846;
    public static final int mtrl_picker_invalid_range = 2131755847;
    public static final int mtrl_picker_navigate_to_year_description = 2131755848;
    public static final int mtrl_picker_out_of_range = 2131755849;
    public static final int mtrl_picker_range_header_only_end_selected = 2131755850;
    public static final int mtrl_picker_range_header_only_start_selected = 2131755851;
    public static final int mtrl_picker_range_header_selected = 2131755852;
    public static final int mtrl_picker_range_header_title = 2131755853;
    public static final int mtrl_picker_range_header_unselected = 2131755854;
    public static final int mtrl_picker_save = 2131755855;
    public static final int mtrl_picker_text_input_date_hint = 2131755856;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131755857;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131755858;
    public static final int mtrl_picker_text_input_day_abbr = 2131755859;
    public static final int mtrl_picker_text_input_month_abbr = 2131755860;
    public static final int mtrl_picker_text_input_year_abbr = 2131755861;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755862;
    public static final int mtrl_picker_toggle_to_day_selection = 2131755863;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131755864;
    public static final int mtrl_picker_toggle_to_year_selection = 2131755865;
    /**
     * The password and path names form another consecutive run, 2131755927 through 2131755931.
     */
    public static final int password_toggle_content_description = 2131755927;
    public static final int path_password_eye = 2131755928;
    public static final int path_password_eye_mask_strike_through = 2131755929;
    public static final int path_password_eye_mask_visible = 2131755930;
    public static final int path_password_strike_through = 2131755931;
    /**
     * The permission_ names are not contiguous: 2131755943 is followed by 2131755947, 2131755948
     * and 2131755949.
     */
    public static final int permission_open = 2131755943;
    public static final int permission_storage_ask = 2131755947;
    public static final int permission_storage_ask_again = 2131755948;
    public static final int permission_title = 2131755949;
    public static final int search_menu_title = 2131756151;
    public static final int status_bar_notification_info_overflow = 2131756272;
    /**
     * These update_install_ values, 2131756323, 2131756324, 2131756326 and 2131756327, skip
     * 2131756325 because that value is taken by update_install_failed, declared with the other
     * update constants above.
     */
    public static final int update_install_cancel = 2131756323;
    public static final int update_install_confirm = 2131756324;
    public static final int update_install_message = 2131756326;
    public static final int update_install_title = 2131756327;
}
