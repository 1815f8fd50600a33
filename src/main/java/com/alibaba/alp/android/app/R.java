package com.alibaba.alp.android.app;

public final class R {
    public static final class array {
        public static final int auto_check_interval_days = 0x7f050002;
        public static final int auto_check_interval_days_values = 0x7f050003;
        public static final int max_trace_history_num = 0x7f050000;
        public static final int max_trace_history_num_values = 0x7f050001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int background_light = 0x7f060000;
        public static final int text_color_darker = 0x7f060002;
        public static final int text_color_gray = 0x7f060001;
        public static final int text_color_light_blue = 0x7f060004;
        public static final int text_color_link_blue = 0x7f060003;
    }
    public static final class drawable {
        public static final int a = 0x7f020000;
        public static final int btn_call_nor = 0x7f020001;
        public static final int btn_edit = 0x7f020002;
        public static final int btn_edit_nor = 0x7f020003;
        public static final int btn_edit_on = 0x7f020004;
        public static final int btn_more_nor = 0x7f020005;
        public static final int btn_scan_nor = 0x7f020006;
        public static final int btn_search = 0x7f020007;
        public static final int btn_search_nor = 0x7f020008;
        public static final int btn_search_on = 0x7f020009;
        public static final int btn_title = 0x7f02000a;
        public static final int btn_title_nor = 0x7f02000b;
        public static final int btn_title_on = 0x7f02000c;
        public static final int header_bar = 0x7f02000d;
        public static final int icon = 0x7f02000e;
        public static final int letter_bg = 0x7f02000f;
        public static final int list_item_bg = 0x7f020010;
        public static final int list_item_bg_on = 0x7f020011;
        public static final int list_item_divider_bg = 0x7f020012;
        public static final int logo = 0x7f020013;
        public static final int logo_max = 0x7f020014;
        public static final int selectable_list_item_bg = 0x7f020015;
        public static final int splash = 0x7f020016;
    }
    public static final class id {
        public static final int btn_call_phone = 0x7f0a001f;
        public static final int btn_edit_remark = 0x7f0a001d;
        public static final int btn_scan = 0x7f0a0014;
        public static final int btn_search = 0x7f0a0015;
        public static final int btn_select_corp = 0x7f0a0012;
        public static final int btn_title_left = 0x7f0a0018;
        public static final int btn_title_right = 0x7f0a001a;
        public static final int edit_contact = 0x7f0a000d;
        public static final int edit_corp = 0x7f0a0011;
        public static final int edit_feedback_content = 0x7f0a000c;
        public static final int edit_mail_no = 0x7f0a0013;
        public static final int edit_remark = 0x7f0a000b;
        public static final int feedbackButtonsLayout = 0x7f0a000e;
        public static final int feedback_cancel = 0x7f0a0010;
        public static final int feedback_ok = 0x7f0a000f;
        public static final int grid_corp = 0x7f0a000a;
        public static final int img_splash = 0x7f0a0017;
        public static final int layout_trace_item = 0x7f0a0023;
        public static final int menu_back = 0x7f0a002e;
        public static final int menu_check_update = 0x7f0a0028;
        public static final int menu_clear = 0x7f0a0027;
        public static final int menu_copy_mail_no = 0x7f0a002d;
        public static final int menu_delete = 0x7f0a002f;
        public static final int menu_edit_remark = 0x7f0a002c;
        public static final int menu_exit = 0x7f0a0029;
        public static final int menu_feedback = 0x7f0a002b;
        public static final int menu_refresh = 0x7f0a0030;
        public static final int menu_settings = 0x7f0a002a;
        public static final int menu_view_detail = 0x7f0a0031;
        public static final int mi_tips = 0x7f0a0004;
        public static final int preview_view = 0x7f0a0005;
        public static final int status_view = 0x7f0a0007;
        public static final int title_logo = 0x7f0a0019;
        public static final int txt_about_app_name = 0x7f0a0000;
        public static final int txt_about_version = 0x7f0a0001;
        public static final int txt_contact_author = 0x7f0a0002;
        public static final int txt_corp = 0x7f0a0008;
        public static final int txt_corp_letter = 0x7f0a0009;
        public static final int txt_latest_info = 0x7f0a0021;
        public static final int txt_latest_info_time = 0x7f0a0022;
        public static final int txt_list_seq = 0x7f0a0026;
        public static final int txt_mail_no = 0x7f0a0020;
        public static final int txt_official_weibo = 0x7f0a0003;
        public static final int txt_remark = 0x7f0a001c;
        public static final int txt_search_history_label = 0x7f0a0016;
        public static final int txt_step_info = 0x7f0a0024;
        public static final int txt_step_time = 0x7f0a0025;
        public static final int view_call_phone = 0x7f0a001e;
        public static final int view_trace_detail = 0x7f0a001b;
        public static final int viewfinder_view = 0x7f0a0006;
    }
    public static final class layout {
        public static final int about = 0x7f030000;
        public static final int auto_complete_item = 0x7f030001;
        public static final int capture = 0x7f030002;
        public static final int corp_list = 0x7f030003;
        public static final int corp_list_grid_item = 0x7f030004;
        public static final int corp_list_item = 0x7f030005;
        public static final int edit_remark_dialog = 0x7f030006;
        public static final int feedback = 0x7f030007;
        public static final int main = 0x7f030008;
        public static final int splash = 0x7f030009;
        public static final int titlebar = 0x7f03000a;
        public static final int trace_detail = 0x7f03000b;
        public static final int trace_detal_item = 0x7f03000c;
        public static final int trace_history_item = 0x7f03000d;
    }
    public static final class menu {
        public static final int main_opt = 0x7f090000;
        public static final int trace_detail_ctx = 0x7f090001;
        public static final int trace_detail_opt = 0x7f090002;
        public static final int trace_history_ctx = 0x7f090003;
    }
    public static final class string {
        public static final int about = 0x7f070012;
        public static final int about_author = 0x7f070044;
        public static final int about_content = 0x7f070046;
        public static final int about_mobile_edition = 0x7f070043;
        public static final int about_summary = 0x7f070041;
        public static final int about_title = 0x7f070040;
        public static final int about_version = 0x7f070042;
        public static final int about_weibo = 0x7f070045;
        public static final int app_name = 0x7f070000;
        public static final int attention = 0x7f070020;
        public static final int auto_check_interval = 0x7f07003b;
        public static final int auto_check_interval_summary = 0x7f07003c;
        public static final int auto_check_update = 0x7f070038;
        public static final int auto_check_update_wifi_only = 0x7f070039;
        public static final int auto_check_update_wifi_only_summary = 0x7f07003a;
        public static final int back = 0x7f070004;
        public static final int cancel = 0x7f07001f;
        public static final int check_update = 0x7f070013;
        public static final int checking_update = 0x7f070028;
        public static final int choose_phone_number = 0x7f07004a;
        public static final int clear_history_confirm = 0x7f070024;
        public static final int clear_trace_history = 0x7f070011;
        public static final int copy_mail_no = 0x7f070014;
        public static final int copy_success = 0x7f070018;
        public static final int copyright1 = 0x7f070047;
        public static final int copyright2 = 0x7f070048;
        public static final int corp_is_empty = 0x7f070019;
        public static final int delete_confirm = 0x7f070025;
        public static final int delete_success = 0x7f07000f;
        public static final int delete_trace = 0x7f07000e;
        public static final int download = 0x7f070029;
        public static final int download_failed = 0x7f07002e;
        public static final int downloading = 0x7f07002a;
        public static final int edit_remark = 0x7f070015;
        public static final int enter_remark = 0x7f070016;
        public static final int exit_app = 0x7f070021;
        public static final int exit_app_confirm = 0x7f070023;
        public static final int feedback = 0x7f07004c;
        public static final int feedback_contact_hint = 0x7f07004f;
        public static final int feedback_hint = 0x7f07004e;
        public static final int feedback_send_done = 0x7f070051;
        public static final int feedback_title = 0x7f07004d;
        public static final int feedback_too_short_toast = 0x7f070050;
        public static final int install_failed = 0x7f07002f;
        public static final int label_corp = 0x7f07000b;
        public static final int label_latest_info = 0x7f07000c;
        public static final int label_mail_no = 0x7f07000a;
        public static final int label_remark = 0x7f070009;
        public static final int label_search_history = 0x7f07000d;
        public static final int mail_no_digits = 0x7f07003f;
        public static final int mail_no_hint = 0x7f070007;
        public static final int mail_no_is_empty = 0x7f07001b;
        public static final int main_title = 0x7f070001;
        public static final int max_trace_history_num_summary = 0x7f070035;
        public static final int max_trace_history_num_title = 0x7f070034;
        public static final int modify_max_trace_history_num = 0x7f07003d;
        public static final int modify_max_trace_history_num_confirm = 0x7f07003e;
        public static final int msg_default_status = 0x7f070049;
        public static final int network_error = 0x7f070027;
        public static final int no_corp_found = 0x7f07001a;
        public static final int no_remark = 0x7f07001c;
        public static final int no_trace_info = 0x7f07002b;
        public static final int no_update_available_tip = 0x7f07002d;
        public static final int ok = 0x7f07001e;
        public static final int other = 0x7f070030;
        public static final int phone = 0x7f07004b;
        public static final int refresh = 0x7f070005;
        public static final int save = 0x7f07001d;
        public static final int save_success = 0x7f070017;
        public static final int save_trace_history_even_if_not_found = 0x7f070037;
        public static final int save_trace_history_whatever = 0x7f070036;
        public static final int scan_front_light = 0x7f070031;
        public static final int search_text = 0x7f070008;
        public static final int select_corp_hint = 0x7f070006;
        public static final int select_corp_title = 0x7f070003;
        public static final int settings = 0x7f070022;
        public static final int trace_detail_title = 0x7f070002;
        public static final int trace_history = 0x7f070033;
        public static final int update_available_tip = 0x7f07002c;
        public static final int use_front_light_while_scanning = 0x7f070032;
        public static final int view_trace_detail = 0x7f070010;
        public static final int wait_searching = 0x7f070026;
    }
    public static final class style {
        public static final int common_button = 0x7f080008;
        public static final int content_background = 0x7f080000;
        public static final int content_padding = 0x7f080005;
        public static final int content_padding_horizontal = 0x7f080003;
        public static final int content_padding_vertical1 = 0x7f080004;
        public static final int label_text = 0x7f080002;
        public static final int list_style = 0x7f080001;
        public static final int titlebar = 0x7f080007;
        public static final int titlebar_background = 0x7f080006;
    }
    public static final class xml {
        public static final int companys = 0x7f040000;
        public static final int settings = 0x7f040001;
    }
}
