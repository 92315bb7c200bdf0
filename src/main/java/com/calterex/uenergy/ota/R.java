package com.calterex.uenergy.ota;

public final class R {
    private R() {}

    public static final class style {
        public static final int AppBaseTheme = 2131755015;
        public static final int AppTheme = 2131755016;

        private style() {}
    }

    public static final class string {
        public static final int action_info = 2131689508;
        public static final int aes_encryption_call_error = 2131689517;
        public static final int app_build_version = 2131689522;
        public static final int app_name = 2131689523;
        public static final int app_version = 2131689525;
        public static final int bl_contransfer_control_aborted = 2131689535;
        public static final int bl_contransfer_control_completed = 2131689536;
        public static final int bl_contransfer_control_failed = 2131689537;
        public static final int bl_contransfer_control_inprogress = 2131689538;
        public static final int bl_contransfer_control_paused = 2131689539;
        public static final int bl_contransfer_control_ready = 2131689540;
        public static final int bl_contransfer_control_unknown = 2131689541;
        public static final int ble_bonded_state_desc = 2131689543;
        public static final int ble_bonding_desc = 2131689544;
        public static final int ble_boot_loader_mode = 2131689545;
        public static final int ble_challenge_response_failed_desc = 2131689546;
        public static final int ble_csr_ota_version_desc = 2131689547;
        public static final int ble_device = 2131689548;
        public static final int ble_download_aborted_desc = 2131689549;
        public static final int ble_download_cancelled_desc = 2131689550;
        public static final int ble_download_complete_desc = 2131689551;
        public static final int ble_download_failed_desc = 2131689552;
        public static final int ble_download_paused_desc = 2131689553;
        public static final int ble_downloading_desc = 2131689554;
        public static final int ble_encryption_root_value = 2131689555;
        public static final int ble_error_1 = 2131689556;
        public static final int ble_get_application_ota_service = 2131689557;
        public static final int ble_get_boot_loader_service = 2131689558;
        public static final int ble_identity_root_value = 2131689559;
        public static final int ble_lost_bond_desc = 2131689560;
        public static final int ble_nobond_desc = 2131689561;
        public static final int ble_not_support_ota_feature = 2131689562;
        public static final int ble_not_supported = 2131689563;
        public static final int ble_ota_success = 2131689564;
        public static final int ble_read_boot_loader_version_desc = 2131689565;
        public static final int ble_read_btaddress = 2131689566;
        public static final int ble_read_challenge_key = 2131689567;
        public static final int ble_read_cs_block = 2131689568;
        public static final int ble_read_encryption_root = 2131689569;
        public static final int ble_read_identity_root = 2131689570;
        public static final int ble_read_xlst = 2131689571;
        public static final int ble_ready_download_desc = 2131689572;
        public static final int ble_request_enable_bt = 2131689573;
        public static final int ble_respond_challenge_key = 2131689574;
        public static final int ble_set_onchip_application_desc = 2131689575;
        public static final int btloader_software_version = 2131689581;
        public static final int btloader_version = 2131689582;
        public static final int cancel_btn = 2131689590;
        public static final int cancel_btn_label = 2131689591;
        public static final int cant_load_selected_file = 2131689592;
        public static final int challenge_response_disabled = 2131689595;
        public static final int challenge_response_enabled = 2131689596;
        public static final int challenge_response_label = 2131689597;
        public static final int choose_file_hint = 2131689605;
        public static final int choose_image_or_target_prompt = 2131689606;
        public static final int connected = 2131689640;
        public static final int crystal_trim = 2131689649;
        public static final int cskey_db_xml_io_error = 2131689650;
        public static final int cskey_db_xml_not_found = 2131689651;
        public static final int cskey_db_xml_parsed_error = 2131689652;
        public static final int default_cskey_db_xml = 2131689659;
        public static final int disconnected = 2131689700;
        public static final int discovering_service = 2131689701;
        public static final int download_btn = 2131689703;
        public static final int download_btn_label = 2131689704;
        public static final int download_image_label = 2131689705;
        public static final int error = 2131689728;
        public static final int error_bluetooth_not_supported = 2131689744;
        public static final int error_message_id_bl_transfercontrol_notification = 2131689747;
        public static final int error_message_id_challenge_response = 2131689748;
        public static final int error_message_id_enable_ota = 2131689749;
        public static final int error_message_id_null_service = 2131689750;
        public static final int error_message_id_readcskey_btaddress = 2131689751;
        public static final int error_message_id_readcskey_encroot = 2131689752;
        public static final int error_message_id_readcskey_idroot = 2131689753;
        public static final int error_message_id_readcskey_xlst = 2131689754;
        public static final int error_message_id_set_application_id = 2131689755;
        public static final int error_message_id_write_to_target = 2131689756;
        public static final int file_dialog_title = 2131689790;
        public static final int file_io_exception = 2131689791;
        public static final int gatt_connected_desc = 2131689807;
        public static final int get_xlst_error = 2131689810;
        public static final int image_file_not_found_error = 2131689832;
        public static final int invalid_csblock_id = 2131689833;
        public static final int label_data = 2131689837;
        public static final int label_device_address = 2131689838;
        public static final int label_state = 2131689839;
        public static final int loading_cskey_db_xml = 2131689841;
        public static final int location = 2131689842;
        public static final int log_title = 2131689845;
        public static final int manipulating = 2131689848;
        public static final int menu_connect = 2131689853;
        public static final int menu_disconnect = 2131689854;
        public static final int menu_scan = 2131689855;
        public static final int menu_stop = 2131689856;
        public static final int merging_image_cs_key_exception = 2131689857;
        public static final int no_data = 2131689864;
        public static final int no_data_label = 2131689865;
        public static final int null_btaddress_xlst = 2131689878;
        public static final int null_value = 2131689879;
        public static final int ota_started = 2131689885;
        public static final int pause_btn = 2131689891;
        public static final int pause_btn_label = 2131689892;
        public static final int reconnect_gatt = 2131689914;
        public static final int scan = 2131689944;
        public static final int select = 2131689950;
        public static final int select_image_button = 2131689952;
        public static final int select_image_label = 2131689953;
        public static final int set_target = 2131689962;
        public static final int start_bond_desc = 2131689968;
        public static final int start_bond_error = 2131689969;
        public static final int target_device = 2131689981;
        public static final int text_null = 2131689982;
        public static final int title_devices = 2131689990;
        public static final int unknown_characteristic = 2131690003;
        public static final int unknown_device = 2131690004;
        public static final int unknown_service = 2131690005;

        private string() {}
    }

    public static final class raw {
        public static final int cskey_db = 2131623936;
        public static final int userkey = 2131623937;

        private raw() {}
    }

    public static final class menu {
        public static final int menu = 2131492865;

        private menu() {}
    }

    public static final class layout {
        public static final int activity_scan_results = 2131427375;
        public static final int app_info_dialog = 2131427385;
        public static final int app_info_item = 2131427386;
        public static final int choose_image_file_dialog = 2131427387;
        public static final int choose_image_listview_item = 2131427388;
        public static final int list_row = 2131427434;
        public static final int ota_update_activity = 2131427453;

        private layout() {}
    }

    public static final class id {
        public static final int action_info = 2131296287;
        public static final int address = 2131296298;
        public static final int app_info_item = 2131296304;
        public static final int app_info_item_value = 2131296305;
        public static final int app_info_listview = 2131296306;
        public static final int app_version = 2131296307;
        public static final int app_version_lable = 2131296308;
        public static final int bootload_version = 2131296315;
        public static final int bootload_version_layout = 2131296316;
        public static final int buttonScan = 2131296346;
        public static final int cancel_download = 2131296349;
        public static final int challenge_response_label = 2131296355;
        public static final int challenge_response_value = 2131296356;
        public static final int choose_file = 2131296358;
        public static final int chosing_image_dialog_layout = 2131296359;
        public static final int connection_state = 2131296367;
        public static final int data_value = 2131296395;
        public static final int device_address = 2131296406;
        public static final int download_progress = 2131296420;
        public static final int file_folder_image = 2131296445;
        public static final int file_folder_name = 2131296446;
        public static final int file_list = 2131296447;
        public static final int img_file_name = 2131296473;
        public static final int name = 2131296549;
        public static final int ota_main_layout = 2131296573;
        public static final int path = 2131296580;
        public static final int progress_indicator = 2131296586;
        public static final int rssi = 2131296608;
        public static final int scanListView = 2131296612;
        public static final int select_button = 2131296632;
        public static final int selected_ble_device = 2131296635;
        public static final int set_target = 2131296637;
        public static final int start_download = 2131296655;
        public static final int textview_scrollview = 2131296699;
        public static final int xlst_lable = 2131296785;
        public static final int xlst_value = 2131296786;

        private id() {}
    }

    public static final class drawable {
        public static final int button_info = 2131230827;
        public static final int button_scan_disabled = 2131230828;
        public static final int button_scan_normal = 2131230829;
        public static final int button_scan_pressed = 2131230830;
        public static final int checkbox_bg = 2131230834;
        public static final int file_image = 2131230880;
        public static final int folder_image = 2131230883;
        public static final int ic_launcher = 2131230905;
        public static final int icon = 2131230910;
        public static final int scan_button_style = 2131230973;
        public static final int textview_bg = 2131230998;

        private drawable() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165258;
        public static final int activity_vertical_margin = 2131165259;

        private dimen() {}
    }

    public static final class color {
        public static final int background = 2131099674;
        public static final int device_name = 2131099744;
        public static final int rssi = 2131099779;
        public static final int status = 2131099784;

        private color() {}
    }
}
