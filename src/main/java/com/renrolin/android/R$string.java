/*
 * Maps string resource names to the integer IDs that the Android resource system uses to look up
 * text, so code can pass a constant such as title_app_name to Context.getString instead of writing
 * the text inline. Each member is a public static final int set from a literal, so javac copies
 * the value into every class that reads it. A changed value here reaches already-built callers
 * only after they are recompiled. The class holds no state and no methods, so no call order
 * applies.
 */
package com.renrolin.android;

/**
 * Final, with only constants, so nothing subclasses it. The '$' is legal in a Java identifier and
 * matches the form Java uses for the binary name of a nested class called string inside R.
 */
public final class R$string {


    /**
     * Each value follows the Android resource ID layout: a package byte, a type byte and a 16-bit
     * entry index. For example, 2131493090 is 0x7F0C00E2, which gives package 0x7F, type 0x0C and
     * entry 0xE2 (226). A value must match the entry in the resource table it is looked up in. A
     * mismatched number makes Resources raise NotFoundException or return another entry's text.
     */
    public static final int about_info_1 = 2131493090;
    /**
     * Declaration order is alphabetical by name, not by value. content_noresult (2131492944) comes
     * after about_info_1 (2131493090) even though its value is 146 lower.
     */
    public static final int content_noresult = 2131492944;
    public static final int copyright_info = 2131492911;
    /**
     * guide_info_1 through guide_info_4 hold the consecutive values 2131492913 to 2131492916.
     * Nothing in this class keeps them adjacent, so code should name each constant rather than add
     * an offset to guide_info_1.
     */
    public static final int guide_info_1 = 2131492913;
    public static final int guide_info_2 = 2131492914;
    public static final int guide_info_3 = 2131492915;
    public static final int guide_info_4 = 2131492916;
    public static final int icon_label = 2131492892;
    public static final int label_about_buy_sn = 2131493127;
    public static final int label_about_check_updates = 2131493126;
    public static final int label_about_close = 2131493129;
    public static final int label_about_input_sn = 2131493128;
    /**
     * The two ext-pack state texts are separate IDs, 2131493092 and 2131493093. Showing a state
     * means choosing one constant, because the class carries no flag or mapping between them.
     */
    public static final int label_about_version_ext_pack_state_activated = 2131493092;
    public static final int label_about_version_ext_pack_state_not_activated = 2131493093;
    public static final int label_alert_buy_buy_sn = 2131493133;
    public static final int label_alert_buy_close = 2131493135;
    public static final int label_alert_buy_enter_sn = 2131493134;
    public static final int label_anlz_freeze_loading = 2131492946;
    public static final int label_anlz_freeze_loading_failed = 2131492947;
    public static final int label_anlz_show_content = 2131492940;
    public static final int label_anlz_ui_ok = 2131492941;
    public static final int label_anlz_ui_reset = 2131492942;
    public static final int label_archive = 2131492902;
    /**
     * The label_archives_group_* values run from 2131492958 to 2131492965, but not in name order.
     * Calculations is 2131492958, analyses 2131492959, predefined 2131492960, then downloaded,
     * scanned, exported, items and items_empty.
     */
    public static final int label_archives_group_analyses = 2131492959;
    public static final int label_archives_group_calculations = 2131492958;
    public static final int label_archives_group_downloaded = 2131492961;
    public static final int label_archives_group_exported = 2131492963;
    public static final int label_archives_group_items = 2131492964;
    public static final int label_archives_group_items_empty = 2131492965;
    public static final int label_archives_group_predefined = 2131492960;
    public static final int label_archives_group_scanned = 2131492962;
    public static final int label_archives_nocontent = 2131492955;
    /**
     * The _mnt and _pms suffixes come in pairs with adjacent values, 2131492956 and 2131492957
     * here. The same pairing appears for favorites (2131492967/968), msg_sdcard_not_writeable
     * (971/972), msg_sdcard_not_readable (974/975) and msg_upgrade_download_failed
     * (2131493144/145).
     */
    public static final int label_archives_sdcard_unavailable_mnt = 2131492956;
    public static final int label_archives_sdcard_unavailable_pms = 2131492957;
    public static final int label_back = 2131492900;
    public static final int label_cclt_copy_result = 2131492934;
    public static final int label_check_msg_not_show_again = 2131493085;
    public static final int label_clear = 2131492898;
    /**
     * label_confirm_yes (2131492919) is one below label_confirm_no (2131492920), even though no is
     * declared first.
     */
    public static final int label_confirm_no = 2131492920;
    public static final int label_confirm_yes = 2131492919;
    public static final int label_copy_to_target_group_label = 2131493061;
    public static final int label_create_group_name = 2131493097;
    public static final int label_dots = 2131492943;
    public static final int label_exit = 2131492901;
    public static final int label_favorites_nocontent = 2131492966;
    public static final int label_favorites_sdcard_unavailable_mnt = 2131492967;
    public static final int label_favorites_sdcard_unavailable_pms = 2131492968;
    public static final int label_info_ok = 2131493030;
    /**
     * The _inbuilt_ comment entries repeat the six archive group names in another value order.
     * Predefined is lowest here (2131493043), then calculations, analyses, downloaded, scanned and
     * exported (2131493048), with _user last at 2131493049.
     */
    public static final int label_info_property_value_comment_inbuilt_analyses = 2131493045;
    public static final int label_info_property_value_comment_inbuilt_calculations = 2131493044;
    public static final int label_info_property_value_comment_inbuilt_downloaded = 2131493046;
    public static final int label_info_property_value_comment_inbuilt_exported = 2131493048;
    public static final int label_info_property_value_comment_inbuilt_predefined = 2131493043;
    public static final int label_info_property_value_comment_inbuilt_scanned = 2131493047;
    public static final int label_info_property_value_comment_user = 2131493049;
    public static final int label_info_property_value_contains = 2131493039;
    public static final int label_info_property_value_favorited_no = 2131493042;
    public static final int label_info_property_value_favorited_yes = 2131493041;
    public static final int label_info_property_value_size = 2131493040;
    /**
     * The four type values run group 2131493035, anlz 2131493036, cclt 2131493037, htm 2131493038.
     */
    public static final int label_info_property_value_type_anlz = 2131493036;
    public static final int label_info_property_value_type_cclt = 2131493037;
    public static final int label_info_property_value_type_group = 2131493035;
    public static final int label_info_property_value_type_htm = 2131493038;
    public static final int label_message_ok = 2131492918;
    /**
     * The label_mi_archives_child_* entries fill 2131492996 to 2131493005, starting with open and
     * ending with info. They sit directly after the five label_mi_archives_group_* entries
     * (2131492991 to 2131492995), and the favorites (2131493006 to 2131493010) and search
     * (2131493011, 2131493012) menus follow.
     */
    public static final int label_mi_archives_child_copy = 2131493001;
    public static final int label_mi_archives_child_delete = 2131492999;
    public static final int label_mi_archives_child_export = 2131493004;
    public static final int label_mi_archives_child_fav_add = 2131492997;
    public static final int label_mi_archives_child_fav_remove = 2131492998;
    public static final int label_mi_archives_child_info = 2131493005;
    public static final int label_mi_archives_child_move = 2131493002;
    public static final int label_mi_archives_child_open = 2131492996;
    public static final int label_mi_archives_child_rename = 2131493000;
    public static final int label_mi_archives_child_transfer = 2131493003;
    public static final int label_mi_archives_group_collapse = 2131492992;
    public static final int label_mi_archives_group_delete = 2131492993;
    public static final int label_mi_archives_group_expand = 2131492991;
    public static final int label_mi_archives_group_info = 2131492995;
    public static final int label_mi_archives_group_rename = 2131492994;
    public static final int label_mi_favorites_export = 2131493009;
    public static final int label_mi_favorites_info = 2131493010;
    public static final int label_mi_favorites_open = 2131493006;
    public static final int label_mi_favorites_remove = 2131493007;
    public static final int label_mi_favorites_transfer = 2131493008;
    public static final int label_mi_options_about = 2131493083;
    public static final int label_mi_options_exit = 2131493084;
    public static final int label_mi_options_help = 2131493082;
    /**
     * The options menu labels span 2131493075 to 2131493084. hide_welcome comes one below
     * show_welcome, and exit is the highest.
     */
    public static final int label_mi_options_main_create_group = 2131493077;
    public static final int label_mi_options_main_hide_welcome = 2131493075;
    public static final int label_mi_options_main_show_welcome = 2131493076;
    public static final int label_mi_options_refresh = 2131493080;
    public static final int label_mi_options_result_copy_to_archives = 2131493078;
    public static final int label_mi_options_result_edit_content = 2131493079;
    public static final int label_mi_options_settings = 2131493081;
    public static final int label_mi_search_info = 2131493012;
    public static final int label_mi_search_open = 2131493011;
    public static final int label_move_to_target_group_label = 2131493066;
    /**
     * label_part_x_minutes (2131493171) and label_part_x_seconds (2131493172) sit just before the
     * four msg_part_request_result_error_* and text_incorrect entries (2131493173 to 2131493176).
     * Those four are numbered exception, timeout, not_ok, text_incorrect, which does not match
     * their declared order.
     */
    public static final int label_part_x_minutes = 2131493171;
    public static final int label_part_x_seconds = 2131493172;
    public static final int label_process = 2131492899;
    public static final int label_processing_comment = 2131492990;
    public static final int label_qr_encode_lower_text_share_record = 2131493170;
    public static final int label_rename_cancel = 2131493022;
    public static final int label_rename_new_name_archive = 2131493020;
    public static final int label_rename_new_name_group = 2131493019;
    public static final int label_rename_ok = 2131493021;
    /**
     * label_restart_now (2131493113) is one below label_restart_later (2131493114).
     */
    public static final int label_restart_later = 2131493114;
    public static final int label_restart_now = 2131493113;
    public static final int label_save = 2131492969;
    public static final int label_save_cancel = 2131492982;
    public static final int label_save_group = 2131492978;
    public static final int label_save_name = 2131492980;
    public static final int label_save_ok = 2131492981;
    public static final int label_search_failed = 2131493151;
    public static final int label_search_has_no_results = 2131493150;
    public static final int label_search_list_item_loading = 2131493152;
    public static final int label_select_cancel = 2131493057;
    public static final int label_select_ok = 2131493056;
    public static final int label_try_samples = 2131492917;
    public static final int label_value_cancel = 2131493095;
    public static final int label_value_ok = 2131493094;
    /**
     * The verify_sn values are ok 2131493116, cancel 2131493117, device_id 2131493118, serial_num
     * 2131493119.
     */
    public static final int label_verify_sn_cancel = 2131493117;
    public static final int label_verify_sn_device_id = 2131493118;
    public static final int label_verify_sn_ok = 2131493116;
    public static final int label_verify_sn_serial_num = 2131493119;
    public static final int label_version_str = 2131493091;
    public static final int msg_alert_buy_msg = 2131493132;
    public static final int msg_alert_content_empty = 2131492905;
    public static final int msg_anlz_error_prefix = 2131492938;
    public static final int msg_anlz_execution_failed_network = 2131492949;
    public static final int msg_anlz_update_cds_failed_network = 2131492952;
    public static final int msg_anlz_update_cds_failed_outside_not_writeable = 2131492953;
    public static final int msg_anlz_warning_prefix = 2131492939;
    /**
     * The archive name checks are numbered empty, ban_char, too_long, conflict (2131493052 to
     * 2131493055). The group set adds a for_user_start_with_underscore entry after empty
     * (2131493025 to 2131493029), and the msg_save_name_* set has only empty, ban_char and
     * too_long (2131492984 to 2131492986).
     */
    public static final int msg_archive_name_ban_char = 2131493053;
    public static final int msg_archive_name_conflict = 2131493055;
    public static final int msg_archive_name_empty = 2131493052;
    public static final int msg_archive_name_too_long = 2131493054;
    public static final int msg_can_not_handle_url = 2131493160;
    public static final int msg_cclt_error_prefix = 2131492933;
    public static final int msg_click_process_for_result = 2131492924;
    public static final int msg_confirm_archive_delete = 2131493014;
    public static final int msg_confirm_back_edit_content_overwrite = 2131493100;
    public static final int msg_confirm_clear_content = 2131492926;
    public static final int msg_confirm_copy_to_overwrite = 2131493069;
    public static final int msg_confirm_group_delete = 2131493016;
    public static final int msg_confirm_move_to_overwrite = 2131493071;
    public static final int msg_confirm_save_overwrite = 2131492988;
    public static final int msg_confirm_show_sample = 2131492922;
    public static final int msg_copied_to_clipboard = 2131493163;
    public static final int msg_copy_to_empty_target = 2131493059;
    /**
     * msg_exception_storage (2131493157) is one below msg_exception_other (2131493158).
     */
    public static final int msg_exception_other = 2131493158;
    public static final int msg_exception_storage = 2131493157;
    public static final int msg_exit_confirm = 2131493087;
    public static final int msg_explanation_need_permission_storage = 2131493178;
    public static final int msg_export_content_has_error = 2131493074;
    public static final int msg_export_in_progress = 2131493072;
    /**
     * msg_fetching_scanned_record (2131493164) comes first, then title_fetch_scanned_record_failed
     * (2131493165) and this message (2131493166). The uploading, title and message trio for shared
     * records repeats that layout at 2131493167 to 2131493169.
     */
    public static final int msg_fetch_scanned_record_failed = 2131493166;
    public static final int msg_fetching_scanned_record = 2131493164;
    public static final int msg_group_name_ban_char = 2131493027;
    public static final int msg_group_name_conflict = 2131493029;
    public static final int msg_group_name_empty = 2131493025;
    public static final int msg_group_name_for_user_start_with_underscore = 2131493026;
    public static final int msg_group_name_too_long = 2131493028;
    public static final int msg_move_to_empty_target = 2131493064;
    public static final int msg_part_request_result_error_exception = 2131493173;
    public static final int msg_part_request_result_error_not_ok = 2131493175;
    public static final int msg_part_request_result_error_timeout = 2131493174;
    public static final int msg_part_request_result_text_incorrect = 2131493176;
    public static final int msg_rename_archive_name_not_changed = 2131493051;
    public static final int msg_rename_group_name_not_changed = 2131493024;
    public static final int msg_save_complete = 2131492989;
    public static final int msg_save_name_ban_char = 2131492985;
    public static final int msg_save_name_empty = 2131492984;
    public static final int msg_save_name_too_long = 2131492986;
    /**
     * title_scan_no_permission_camera (2131493179) directly precedes this value (2131493180),
     * which is the highest in the class. title and msg for the storage permission explanation sit
     * just below, at 2131493177 and 2131493178.
     */
    public static final int msg_scan_no_permission_camera = 2131493180;
    public static final int msg_sdcard_not_readable_mnt = 2131492974;
    public static final int msg_sdcard_not_readable_pms = 2131492975;
    public static final int msg_sdcard_not_writeable_mnt = 2131492971;
    public static final int msg_sdcard_not_writeable_pms = 2131492972;
    public static final int msg_search_load_more_failed = 2131493154;
    public static final int msg_search_vsc_failed = 2131493156;
    public static final int msg_sn_activate_in_progress = 2131493130;
    public static final int msg_text_scanned = 2131493162;
    public static final int msg_upgrade_app_version_is_updated = 2131493141;
    public static final int msg_upgrade_check_version_failed = 2131493139;
    public static final int msg_upgrade_download_failed_other = 2131493147;
    public static final int msg_upgrade_download_failed_sdcard_unavailable_mnt = 2131493144;
    public static final int msg_upgrade_download_failed_sdcard_unavailable_pms = 2131493145;
    public static final int msg_upgrade_downloading_apk_file = 2131493142;
    public static final int msg_upgrade_new_version_available = 2131493137;
    public static final int msg_upload_shared_record_failed = 2131493169;
    public static final int msg_uploading_shared_record = 2131493167;
    /**
     * The msg_vl_* values follow the order online_activate_sn_empty, sn_success, network_error,
     * sn_incorrect, build_set_not_match, device_id_not_match (2131493120 to 2131493125).
     */
    public static final int msg_vl_build_set_not_match = 2131493124;
    public static final int msg_vl_device_id_not_match = 2131493125;
    public static final int msg_vl_online_activate_network_error = 2131493122;
    public static final int msg_vl_online_activate_sn_empty = 2131493120;
    public static final int msg_vl_online_activate_sn_incorrect = 2131493123;
    public static final int msg_vl_online_activate_sn_success = 2131493121;
    public static final int round_point = 2131492912;
    public static final int scan_info_1 = 2131492928;
    public static final int scan_info_2 = 2131492929;
    public static final int scan_info_3 = 2131492930;
    /**
     * Sits far below the other setting_ entries, at 2131492890, beside splash_scale (2131492891)
     * and icon_label (2131492892).
     */
    public static final int setting_default_export_htm_template = 2131492890;
    /**
     * For each setting the title comes first, then _on, then _off. For example,
     * setting_title_need_confirm_on_exit is 2131493105, on is 2131493106 and off is 2131493107, so
     * _off is one above _on despite being declared first. setting_title_export_htm_template
     * (2131493108) has no on/off pair.
     */
    public static final int setting_summary_need_confirm_on_exit_off = 2131493107;
    public static final int setting_summary_need_confirm_on_exit_on = 2131493106;
    public static final int setting_summary_show_welcome_section_off = 2131493104;
    public static final int setting_summary_show_welcome_section_on = 2131493103;
    public static final int setting_summary_use_embedded_browser_off = 2131493111;
    public static final int setting_summary_use_embedded_browser_on = 2131493110;
    public static final int setting_title_export_htm_template = 2131493108;
    public static final int setting_title_need_confirm_on_exit = 2131493105;
    public static final int setting_title_show_welcome_section = 2131493102;
    public static final int setting_title_use_embedded_browser = 2131493109;
    public static final int site_link_text = 2131492909;
    public static final int site_link_url = 2131492910;
    public static final int splash_scale = 2131492891;
    /**
     * Lies inside the abc_ range at 2131492881, between abc_shareactionprovider_share_with
     * (2131492880) and abc_capital_on (2131492882).
     */
    public static final int status_bar_notification_info_overflow = 2131492881;
    /**
     * The tab labels are numbered calculator 2131492894, scan 2131492895, archives 2131492896,
     * favorites 2131492897, which differs from their alphabetical declaration.
     */
    public static final int tab_label_archives = 2131492896;
    public static final int tab_label_calculator = 2131492894;
    public static final int tab_label_favorites = 2131492897;
    public static final int tab_label_scan = 2131492895;
    public static final int title_about = 2131493089;
    public static final int title_alert_buy = 2131493131;
    public static final int title_anlz_cds_outdated = 2131492950;
    public static final int title_anlz_choose_to_copy_to_clipboard = 2131492954;
    public static final int title_anlz_content = 2131492935;
    public static final int title_anlz_execute_error = 2131492945;
    public static final int title_anlz_execution_failed = 2131492948;
    public static final int title_anlz_result = 2131492937;
    public static final int title_anlz_update_cds_failed = 2131492951;
    public static final int title_anlz_warning = 2131492936;
    public static final int title_app_name = 2131492893;
    public static final int title_can_not_handle_url = 2131493159;
    public static final int title_cclt_content = 2131492931;
    public static final int title_cclt_result = 2131492932;
    public static final int title_choose_sample = 2131492923;
    /**
     * Each title_confirm_X is followed in value by its msg_confirm_X. For example, archive_delete
     * is 2131493013 and 2131493014, and save_overwrite is 2131492987 and 2131492988. All eight
     * confirm pairs keep this rule.
     */
    public static final int title_confirm_archive_delete = 2131493013;
    public static final int title_confirm_back_edit_content_overwrite = 2131493099;
    public static final int title_confirm_clear_content = 2131492925;
    public static final int title_confirm_copy_to_overwrite = 2131493068;
    public static final int title_confirm_group_delete = 2131493015;
    public static final int title_confirm_move_to_overwrite = 2131493070;
    public static final int title_confirm_save_overwrite = 2131492987;
    public static final int title_confirm_show_sample = 2131492921;
    public static final int title_copy_to_empty_target = 2131493058;
    public static final int title_copy_to_select_target = 2131493060;
    public static final int title_copy_to_target_group_control_prompt = 2131493062;
    public static final int title_create_group = 2131493096;
    public static final int title_create_group_name_invalid = 2131493098;
    /**
     * title_exit_confirm (2131493086) is one below msg_exit_confirm (2131493087).
     */
    public static final int title_exit_confirm = 2131493086;
    public static final int title_explanation_need_permission_storage = 2131493177;
    public static final int title_export_content_has_error = 2131493073;
    public static final int title_export_save_dialog = 2131492977;
    public static final int title_fetch_scanned_record_failed = 2131493165;
    public static final int title_help = 2131493112;
    public static final int title_info_archive = 2131493032;
    public static final int title_info_favorite = 2131493033;
    public static final int title_info_group = 2131493031;
    public static final int title_info_search = 2131493034;
    public static final int title_intro = 2131492904;
    public static final int title_message = 2131493088;
    public static final int title_move_to_empty_target = 2131493063;
    public static final int title_move_to_select_target = 2131493065;
    public static final int title_move_to_target_group_control_prompt = 2131493067;
    public static final int title_process = 2131492903;
    public static final int title_rename_archive_new_name_invalid = 2131493050;
    public static final int title_rename_dialog_archive = 2131493018;
    public static final int title_rename_dialog_group = 2131493017;
    public static final int title_rename_group_new_name_invalid = 2131493023;
    public static final int title_result_save_dialog = 2131492976;
    public static final int title_save_group_dropdown = 2131492979;
    public static final int title_save_name_invalid = 2131492983;
    /**
     * title_scan (2131492927) directly precedes scan_info_1 to scan_info_3 (2131492928 to
     * 2131492930).
     */
    public static final int title_scan = 2131492927;
    public static final int title_scan_no_permission_camera = 2131493179;
    public static final int title_sdcard_not_readable = 2131492973;
    public static final int title_sdcard_not_writeable = 2131492970;
    public static final int title_search_content = 2131493148;
    public static final int title_search_load_more_failed = 2131493153;
    public static final int title_search_result = 2131493149;
    public static final int title_search_vsc_failed = 2131493155;
    public static final int title_settings = 2131493101;
    public static final int title_text_scanned = 2131493161;
    /**
     * Most upgrade titles sit one below their message: new_version_available is 2131493136 and
     * 2131493137, and check_version_failed is 2131493138 and 2131493139.
     * title_upgrade_download_failed_sdcard_unavailable (2131493143) is instead followed by both
     * the _mnt and _pms messages, and msg_upgrade_downloading_apk_file (2131493142) has no title.
     */
    public static final int title_upgrade_app_version_is_updated = 2131493140;
    public static final int title_upgrade_check_version_failed = 2131493138;
    public static final int title_upgrade_download_failed_other = 2131493146;
    public static final int title_upgrade_download_failed_sdcard_unavailable = 2131493143;
    public static final int title_upgrade_new_version_available = 2131493136;
    public static final int title_upload_shared_record_failed = 2131493168;
    public static final int title_verify_sn = 2131493115;
    public static final int welcome_info_1 = 2131492906;
    public static final int welcome_info_2 = 2131492907;
    public static final int welcome_info_3 = 2131492908;
    /**
     * The six zxinglegacy_ entries occupy 2131492884 to 2131492889, right after abc_capital_off
     * (2131492883). Within them, ok (2131492884) is one below cancel (2131492885).
     */
    public static final int zxinglegacy_button_cancel = 2131492885;
    public static final int zxinglegacy_button_ok = 2131492884;
    public static final int zxinglegacy_checkbox_flashlight = 2131492886;
    public static final int zxinglegacy_msg_camera_framework_bug = 2131492887;
    public static final int zxinglegacy_msg_default_status = 2131492888;
    public static final int zxinglegacy_msg_encode_contents_failed = 2131492889;

    /**
     * The abc_ names stand apart at the end, separated by blank lines, and hold the lowest values.
     * abc_action_mode_done is 2131492864, which is 0x7F0C0000, entry index 0.
     */
    public static final int abc_action_bar_home_description = 2131492865;

    /**
     * The two _format entries (2131492869, 2131492870) are not adjacent to
     * abc_action_bar_home_description (2131492865).
     */
    public static final int abc_action_bar_home_description_format = 2131492869;

    public static final int abc_action_bar_home_subtitle_description_format = 2131492870;

    public static final int abc_action_bar_up_description = 2131492866;

    public static final int abc_action_menu_overflow_description = 2131492867;

    public static final int abc_action_mode_done = 2131492864;

    public static final int abc_activity_chooser_view_see_all = 2131492878;

    public static final int abc_activitychooserview_choose_application = 2131492877;

    /**
     * abc_capital_on (2131492882) is one below abc_capital_off (2131492883).
     */
    public static final int abc_capital_off = 2131492883;

    public static final int abc_capital_on = 2131492882;

    public static final int abc_search_hint = 2131492872;

    public static final int abc_searchview_description_clear = 2131492874;

    public static final int abc_searchview_description_query = 2131492873;

    public static final int abc_searchview_description_search = 2131492871;

    public static final int abc_searchview_description_submit = 2131492875;

    public static final int abc_searchview_description_voice = 2131492876;

    /**
     * abc_shareactionprovider_share_with_application (2131492879) is one below
     * abc_shareactionprovider_share_with (2131492880).
     */
    public static final int abc_shareactionprovider_share_with = 2131492880;

    public static final int abc_shareactionprovider_share_with_application = 2131492879;

    /**
     * Last declared, but not the largest value. 2131492868 is entry 4, while
     * msg_scan_no_permission_camera holds 2131493180, which is 0x7F0C013C, entry 316.
     */
    public static final int abc_toolbar_collapse_description = 2131492868;
}
