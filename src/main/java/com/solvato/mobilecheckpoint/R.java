package com.solvato.mobilecheckpoint;

public final class R {
    private R() {
    }

    public static final class array {
        public static int qr_scanner_types = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131099695;
        public static int colorBackService = 2131099696;
        public static int colorPrimary = 2131099697;
        public static int colorPrimaryDark = 2131099698;
        public static int selector_flash_color = 2131100429;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int flash_off_24 = 2131230873;
        public static int flash_on_24 = 2131230874;
        public static int lime_logo = 2131230896;
        public static int photo = 2131230969;
        public static int rectangle_gray = 2131230970;
        public static int rectangle_gray_solid = 2131230971;
        public static int rectangle_white = 2131230972;
        public static int selector_gray = 2131230973;
        public static int selector_text_gray = 2131230974;

        private drawable() {
        }
    }

    public static final class id {
        public static int background_lay = 2131296349;
        public static int cam_fragment = 2131296365;
        public static int camera_button = 2131296366;
        public static int camera_flash = 2131296367;
        public static int check_connection_button = 2131296379;
        public static int codeET = 2131296389;
        public static int default_using_flash = 2131296413;
        public static int direction_text = 2131296424;
        public static int email = 2131296447;
        public static int email_form = 2131296448;
        public static int email_sign_in_button = 2131296449;
        public static int entrance_text = 2131296456;
        public static int exit_text = 2131296459;
        public static int graphicOverlay = 2131296484;
        public static int hello_textview = 2131296489;
        public static int help_text = 2131296490;
        public static int helperTV = 2131296491;
        public static int linear = 2131296524;
        public static int list = 2131296525;
        public static int login = 2131296529;
        public static int login_progress = 2131296530;
        public static int logo = 2131296531;
        public static int men_imageview = 2131296560;
        public static int name_edit = 2131296595;
        public static int name_men_textview = 2131296596;
        public static int new_pin = 2131296609;
        public static int next_button = 2131296610;
        public static int ok_button = 2131296620;
        public static int password = 2131296646;
        public static int preview = 2131296656;
        public static int qr_scanner_type = 2131296659;
        public static int qr_scanner_type_layout = 2131296660;
        public static int read_only_qr = 2131296663;
        public static int read_only_qr_layout = 2131296664;
        public static int repeat_pin = 2131296666;
        public static int replace_pin_button = 2131296667;
        public static int sec_to_bacground_edit = 2131296697;
        public static int server_edit_text = 2131296701;
        public static int service_name = 2131296702;
        public static int settings_button = 2131296703;
        public static int surname_men_textview = 2131296745;
        public static int switchEnter = 2131296746;
        public static int terminalNameTV = 2131296761;
        public static int text1 = 2131296763;
        public static int textView = 2131296770;
        public static int title = 2131296781;
        public static int title_chooseobject = 2131296783;
        public static int title_list_tv = 2131296784;
        public static int title_service = 2131296785;
        public static int toggle_code_reader = 2131296788;
        public static int toggle_code_reader_edit = 2131296789;
        public static int toggle_code_reader_embedded = 2131296790;
        public static int toggle_mode_background = 2131296791;
        public static int toggle_rfid_reader = 2131296792;
        public static int topLayout = 2131296794;
        public static int versionTV = 2131296813;
        public static int zxing_decorate_view = 2131296842;
        public static int zxing_flash = 2131296843;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_camerareader = 2131492892;
        public static int activity_chooseservice = 2131492893;
        public static int activity_login = 2131492894;
        public static int activity_regist_terminate = 2131492895;
        public static int activity_resultreader = 2131492896;
        public static int activity_settings = 2131492897;
        public static int item_service = 2131492916;
        public static int list_layout = 2131492917;
        public static int pincode_layout = 2131492984;
        public static int row_spinner = 2131492985;
        public static int row_spinner_dropdown = 2131492986;
        public static int zxing_scanner_view = 2131492993;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_next = 2131820571;
        public static int action_settings = 2131820572;
        public static int action_sign_in = 2131820573;
        public static int action_sign_in_short = 2131820574;
        public static int app_name = 2131820576;
        public static int background_mode = 2131820578;
        public static int card_reader_short = 2131820592;
        public static int check_connection = 2131820596;
        public static int choose_object = 2131820597;
        public static int choose_service = 2131820598;
        public static int code_camera_short = 2131820600;
        public static int code_reader = 2131820601;
        public static int code_reader_edit = 2131820602;
        public static int code_reader_short = 2131820603;
        public static int default_qr_scanner = 2131820622;
        public static int default_using_flash = 2131820623;
        public static int delay_in_background = 2131820624;
        public static int different_password = 2131820626;
        public static int enter = 2131820627;
        public static int enter_code = 2131820628;
        public static int enter_name = 2131820629;
        public static int enter_pincode = 2131820630;
        public static int error_field_required = 2131820632;
        public static int error_incorrect_password = 2131820634;
        public static int error_invalid_email = 2131820635;
        public static int error_invalid_password = 2131820636;
        public static int error_reader = 2131820637;
        public static int error_server = 2131820638;
        public static int error_user_locked = 2131820639;
        public static int exit = 2131820640;
        public static int help_barcode_hint = 2131820644;
        public static int help_enter_code = 2131820645;
        public static int help_enter_reader_card_code = 2131820646;
        public static int help_enter_reader_code = 2131820647;
        public static int help_reader_all = 2131820648;
        public static int help_reader_card_code = 2131820649;
        public static int help_reader_nfc = 2131820650;
        public static int help_reader_only_card = 2131820651;
        public static int invalidate_pin = 2131820654;
        public static int name = 2131820756;
        public static int new_pin = 2131820759;
        public static int no_camera_permission = 2131820760;
        public static int no_server_settings = 2131820761;
        public static int nullable_password = 2131820762;
        public static int ok = 2131820763;
        public static int pin_hint = 2131820769;
        public static int prompt_email = 2131820770;
        public static int prompt_password = 2131820771;
        public static int qr_scanner_settings = 2131820772;
        public static int read_only_qr = 2131820773;
        public static int repeat_pin = 2131820774;
        public static int replace = 2131820775;
        public static int rfid_reader = 2131820776;
        public static int server_address = 2131820781;
        public static int server_address_hint = 2131820782;
        public static int settings_pin = 2131820783;
        public static int success_auth = 2131820787;
        public static int success_password = 2131820788;
        public static int success_server = 2131820789;
        public static int terminal_must_name = 2131820790;
        public static int zxing_qr_scanner = 2131820795;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;

        private style() {
        }
    }

    public static final class xml {
        public static int nfc_tech_filter = 2132017152;

        private xml() {
        }
    }
}
