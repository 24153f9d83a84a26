package com.beltetor;

public final class R {
    private R() {
    }

    public static final class color {
        public static int background_light = 0x7f05001f;
        public static int black = 0x7f050022;
        public static int grey_200 = 0x7f05005f;
        public static int grey_400 = 0x7f050060;
        public static int input_field_background_light = 0x7f050063;
        public static int json_preview_background = 0x7f050064;
        public static int json_preview_text = 0x7f050065;
        public static int purple_200 = 0x7f0502e0;
        public static int purple_500 = 0x7f0502e1;
        public static int purple_700 = 0x7f0502e2;
        public static int switch_thumb_inactive_light = 0x7f0502eb;
        public static int switch_track_inactive_light = 0x7f0502f0;
        public static int teal_200 = 0x7f0502f1;
        public static int teal_700 = 0x7f0502f2;
        public static int white = 0x7f0502f5;

        private color() {
        }
    }

    public static final class drawable {
        public static int cell_border = 0x7f070082;
        public static int ic_launcher_background = 0x7f070092;
        public static int ic_launcher_foreground = 0x7f070093;
        public static int ic_more_vert = 0x7f070097;
        public static int moon = 0x7f0700b3;
        public static int p1 = 0x7f0700e7;
        public static int p2 = 0x7f0700e8;
        public static int p3 = 0x7f0700e9;
        public static int p3_108 = 0x7f0700ea;
        public static int p4 = 0x7f0700eb;
        public static int p4_108 = 0x7f0700ec;

        private drawable() {
        }
    }

    public static final class id {
        public static int button_close_detail = 0x7f080063;
        public static int button_delete = 0x7f080064;
        public static int button_end_date = 0x7f080065;
        public static int button_export_qr = 0x7f080066;
        public static int button_generate_json = 0x7f080067;
        public static int button_import_cancel = 0x7f080068;
        public static int button_import_do = 0x7f080069;
        public static int button_protocol_icon = 0x7f08006a;
        public static int button_read_json = 0x7f08006b;
        public static int button_results_menu = 0x7f08006c;
        public static int button_scan_qr = 0x7f08006d;
        public static int button_search_icon = 0x7f08006e;
        public static int button_start_date = 0x7f08006f;
        public static int button_view = 0x7f080070;
        public static int button_write_nfc = 0x7f080071;
        public static int edit_confirm_route_code = 0x7f0800ba;
        public static int edit_import_json = 0x7f0800bb;
        public static int edit_organization = 0x7f0800bc;
        public static int edit_route_number = 0x7f0800be;
        public static int edit_search_route = 0x7f0800bf;
        public static int edit_secret_word = 0x7f0800c0;
        public static int edit_tag_number = 0x7f0800c1;
        public static int edit_tag_weight = 0x7f0800c2;
        public static int fragment_container = 0x7f0800db;
        public static int layout_scanned_info = 0x7f080101;
        public static int menu_clear = 0x7f080124;
        public static int menu_exit = 0x7f080125;
        public static int menu_help = 0x7f080126;
        public static int menu_theme = 0x7f080127;
        public static int recycler_details = 0x7f080185;
        public static int recycler_participants = 0x7f080186;
        public static int results_delete_all_route = 0x7f080188;
        public static int results_export_json = 0x7f080189;
        public static int results_export_zip_xml = 0x7f08018a;
        public static int results_import_json = 0x7f08018b;
        public static int results_import_zip_xml = 0x7f08018c;
        public static int results_protocol = 0x7f08018d;
        public static int results_read_json = 0x7f08018e;
        public static int results_read_qr = 0x7f08018f;
        public static int results_search_route = 0x7f080190;
        public static int tab_layout = 0x7f0801d6;
        public static int text_athlete = 0x7f0801eb;
        public static int text_delete_route_hint = 0x7f0801ec;
        public static int text_detail_bal = 0x7f0801ed;
        public static int text_detail_points = 0x7f0801ee;
        public static int text_detail_time = 0x7f0801ef;
        public static int text_json_preview = 0x7f0801f3;
        public static int text_participant_bal = 0x7f0801f4;
        public static int text_participant_name = 0x7f0801f5;
        public static int text_participant_points = 0x7f0801f6;
        public static int text_participant_time = 0x7f0801f7;
        public static int text_participant_uid = 0x7f0801f8;
        public static int text_participants_title = 0x7f0801f9;
        public static int text_read_header = 0x7f0801fa;
        public static int text_route = 0x7f0801fb;
        public static int toolbar = 0x7f080207;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int dialog_confirm_delete_route = 0x7f0b002d;
        public static int dialog_detail = 0x7f0b002e;
        public static int dialog_import = 0x7f0b002f;
        public static int fragment_results = 0x7f0b0030;
        public static int fragment_tags = 0x7f0b0031;
        public static int item_participant = 0x7f0b0034;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_menu = 0x7f0d0000;
        public static int results_overflow = 0x7f0d0001;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {
        }
    }

    public static final class string {
        public static int alert_error = 0x7f11001b;
        public static int alert_ok = 0x7f11001c;
        public static int alert_success = 0x7f11001d;
        public static int app_name = 0x7f11001f;
        public static int app_title = 0x7f110020;
        public static int button_clear = 0x7f110029;
        public static int button_done = 0x7f11002a;
        public static int button_export_qr = 0x7f11002b;
        public static int button_generate_json = 0x7f11002c;
        public static int button_write_nfc = 0x7f11002d;
        public static int error_fill_all_fields = 0x7f11003b;
        public static int error_json_generation = 0x7f11003d;
        public static int error_qr_generation = 0x7f11003e;
        public static int form_dates_title = 0x7f110042;
        public static int form_end_date_title = 0x7f110043;
        public static int form_json_preview_title = 0x7f110044;
        public static int form_organization_placeholder = 0x7f110045;
        public static int form_organization_title = 0x7f110046;
        public static int form_route_number_placeholder = 0x7f110047;
        public static int form_route_number_title = 0x7f110048;
        public static int form_secret_word_placeholder = 0x7f110049;
        public static int form_secret_word_title = 0x7f11004a;
        public static int form_start_date_title = 0x7f11004b;
        public static int form_tag_number_placeholder = 0x7f11004c;
        public static int form_tag_number_title = 0x7f11004d;
        public static int form_tag_weight_placeholder = 0x7f11004e;
        public static int form_tag_weight_title = 0x7f11004f;
        public static int nav_exit_cancel = 0x7f1100c0;
        public static int nav_exit_confirm = 0x7f1100c1;
        public static int nav_exit_message = 0x7f1100c2;
        public static int nav_exit_title = 0x7f1100c3;
        public static int nav_help_text = 0x7f1100c4;
        public static int nav_help_title = 0x7f1100c5;
        public static int nav_theme_toggle = 0x7f1100c6;
        public static int nfc_alert_hold_near = 0x7f1100c7;
        public static int nfc_error_invalid_data = 0x7f1100c8;
        public static int nfc_error_no_tag = 0x7f1100c9;
        public static int nfc_error_not_available = 0x7f1100ca;
        public static int nfc_error_not_supported = 0x7f1100cb;
        public static int nfc_error_read_only = 0x7f1100cc;
        public static int nfc_error_unknown = 0x7f1100cd;
        public static int nfc_success = 0x7f1100ce;
        public static int qr_saved_no_share = 0x7f1100d4;
        public static int results_athlete_label = 0x7f1100d5;
        public static int results_col_bal = 0x7f1100d6;
        public static int results_col_name = 0x7f1100d7;
        public static int results_col_participant = 0x7f1100d8;
        public static int results_col_points = 0x7f1100d9;
        public static int results_col_time = 0x7f1100da;
        public static int results_col_time_format = 0x7f1100db;
        public static int results_delete = 0x7f1100dc;
        public static int results_delete_all_button = 0x7f1100dd;
        public static int results_delete_all_confirm_message = 0x7f1100de;
        public static int results_delete_all_confirm_title = 0x7f1100df;
        public static int results_delete_all_route_mismatch = 0x7f1100e0;
        public static int results_delete_all_type_route_hint = 0x7f1100e1;
        public static int results_delete_confirm_action = 0x7f1100e2;
        public static int results_delete_confirm_cancel = 0x7f1100e3;
        public static int results_delete_confirm_message = 0x7f1100e4;
        public static int results_delete_confirm_title = 0x7f1100e5;
        public static int results_detail_bal_sum = 0x7f1100e6;
        public static int results_detail_list_title = 0x7f1100e7;
        public static int results_detail_points_count = 0x7f1100e8;
        public static int results_detail_summary_title = 0x7f1100e9;
        public static int results_detail_title = 0x7f1100ea;
        public static int results_detail_total_time = 0x7f1100eb;
        public static int results_export_json_button = 0x7f1100ec;
        public static int results_export_zip_xml_button = 0x7f1100ed;
        public static int results_import_button = 0x7f1100ee;
        public static int results_import_decode_error = 0x7f1100ef;
        public static int results_import_do = 0x7f1100f0;
        public static int results_import_empty = 0x7f1100f1;
        public static int results_import_hint = 0x7f1100f2;
        public static int results_import_json_button = 0x7f1100f3;
        public static int results_import_title = 0x7f1100f4;
        public static int results_import_zip_xml_button = 0x7f1100f5;
        public static int results_menu_content_description = 0x7f1100f6;
        public static int results_participants_count_label = 0x7f1100f7;
        public static int results_participants_title = 0x7f1100f8;
        public static int results_protocol_button = 0x7f1100f9;
        public static int results_protocol_export_error = 0x7f1100fa;
        public static int results_protocol_menu = 0x7f1100fb;
        public static int results_qr_invalid_json = 0x7f1100fc;
        public static int results_read_header = 0x7f1100fd;
        public static int results_read_json_button = 0x7f1100fe;
        public static int results_read_json_io_error = 0x7f1100ff;
        public static int results_read_json_short = 0x7f110100;
        public static int results_read_qr = 0x7f110101;
        public static int results_read_qr_short = 0x7f110102;
        public static int results_route_label = 0x7f110103;
        public static int results_search_button = 0x7f110104;
        public static int results_search_empty = 0x7f110105;
        public static int results_search_not_found = 0x7f110106;
        public static int results_search_placeholder = 0x7f110107;
        public static int results_search_route_menu = 0x7f110108;
        public static int results_share_button = 0x7f110109;
        public static int results_share_encode_error = 0x7f11010a;
        public static int results_share_no_data = 0x7f11010b;
        public static int results_view = 0x7f11010c;
        public static int results_zip_export_error = 0x7f11010d;
        public static int results_zip_import_error = 0x7f11010e;
        public static int results_zip_import_success = 0x7f11010f;
        public static int success_json_generated = 0x7f110117;
        public static int tab_actions = 0x7f110118;
        public static int tab_main = 0x7f110119;
        public static int tab_second = 0x7f11011a;
        public static int tab_selector_title = 0x7f11011b;

        private string() {
        }
    }

    public static final class style {
        public static int ShapeAppearanceOverlay_BelteTor_RoundedInput = 0x7f120180;
        public static int Theme_BelteTor = 0x7f120228;
        public static int Widget_BelteTor_Button = 0x7f12033b;
        public static int Widget_BelteTor_DateButton = 0x7f12033c;
        public static int Widget_BelteTor_TextInputLayout_FilledBox = 0x7f12033d;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int file_provider_paths = 0x7f140002;

        private xml() {
        }
    }
}
