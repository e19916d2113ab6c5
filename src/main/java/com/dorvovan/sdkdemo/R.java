package com.dorvovan.sdkdemo;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static final int beeper_items = 2130903040;
        public static final int beepmode_items = 2130903041;
        public static final int led_items = 2130903042;
        public static final int mdbled_items = 2130903043;
    }

    public static final class color {
        private color() {
        }

        public static final int black = 2131099681;
        public static final int colorAccent = 2131099694;
        public static final int colorPrimary = 2131099695;
        public static final int colorPrimaryDark = 2131099696;
        public static final int grgray = 2131099743;
        public static final int pin_input_bg = 2131100371;
        public static final int purple_200 = 2131100380;
        public static final int purple_500 = 2131100381;
        public static final int purple_700 = 2131100382;
        public static final int teal_200 = 2131100395;
        public static final int teal_700 = 2131100396;
        public static final int white = 2131100399;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165266;
        public static final int normal_margin = 2131165939;
        public static final int normal_text_size = 2131165940;
        public static final int small_text_size = 2131165956;
        public static final int title_text_size = 2131165957;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int arrow = 2131230840;
        public static final int btnselector = 2131230851;
        public static final int ic_launcher_background = 2131230861;
        public static final int ic_launcher_foreground = 2131230862;
        public static final int keyboard = 2131230871;
        public static final int keyboard_confirm = 2131230872;
        public static final int keyboard_input = 2131230873;
        public static final int keyboard_input_normal = 2131230874;
        public static final int keyboard_input_press = 2131230875;
        public static final int logo = 2131230876;
        public static final int logonexgo = 2131230877;
        public static final int n86_lcd_192_32 = 2131230936;
        public static final int n86pro_lcd_284_76 = 2131230937;
        public static final int n92_lcd_320_240 = 2131230938;
    }

    public static final class id {
        private id() {
        }

        public static final int Cpucard = 2131296260;
        public static final int External_Reader = 2131296261;
        public static final int Internal_Reader = 2131296263;
        public static final int Iso8583 = 2131296264;
        public static final int M1Card = 2131296265;
        public static final int MDBLed = 2131296266;
        public static final int MDBSerial = 2131296267;
        public static final int PSAM = 2131296270;
        public static final int Platform = 2131296271;
        public static final int SPDH = 2131296276;
        public static final int Serialport = 2131296278;
        public static final int Ultralight = 2131296281;
        public static final int activity_dukpt = 2131296338;
        public static final int activity_pinpad_custom_layout = 2131296339;
        public static final int add_aid = 2131296341;
        public static final int add_capk = 2131296342;
        public static final int aes128 = 2131296343;
        public static final int aes192 = 2131296344;
        public static final int aes256 = 2131296345;
        public static final int aidlistView = 2131296346;
        public static final int airPlane = 2131296347;
        public static final int beep_mode = 2131296368;
        public static final int beeper = 2131296369;
        public static final int blind_pinpad = 2131296373;
        public static final int bottomBar = 2131296376;
        public static final int bt_serial_close = 2131296381;
        public static final int bt_serial_open = 2131296382;
        public static final int bt_serial_write = 2131296383;
        public static final int bt_usb_close = 2131296384;
        public static final int bt_usb_open = 2131296385;
        public static final int bt_usb_write = 2131296386;
        public static final int btn_DUKPT_Exist = 2131296387;
        public static final int btn_KCV = 2131296388;
        public static final int btn_Key_Exist = 2131296389;
        public static final int btn_amt_data = 2131296390;
        public static final int btn_choose_font_size = 2131296391;
        public static final int btn_clear_screen = 2131296392;
        public static final int btn_close = 2131296393;
        public static final int btn_custom_blind = 2131296394;
        public static final int btn_default_audio = 2131296395;
        public static final int btn_default_blind = 2131296396;
        public static final int btn_dukpt_encrypt = 2131296397;
        public static final int btn_dukpt_inject = 2131296398;
        public static final int btn_dukpt_mac = 2131296399;
        public static final int btn_dukpt_online_pin = 2131296400;
        public static final int btn_english_audio = 2131296401;
        public static final int btn_english_audio_mp3 = 2131296402;
        public static final int btn_ev1 = 2131296403;
        public static final int btn_get_font_size = 2131296404;
        public static final int btn_get_ksn = 2131296405;
        public static final int btn_get_lcd_size = 2131296406;
        public static final int btn_get_pinpad_info = 2131296407;
        public static final int btn_get_sn = 2131296408;
        public static final int btn_increase_ksn = 2131296409;
        public static final int btn_input_amount = 2131296410;
        public static final int btn_input_pin = 2131296411;
        public static final int btn_is_exist = 2131296412;
        public static final int btn_key_echo = 2131296413;
        public static final int btn_led = 2131296414;
        public static final int btn_mac_calculate = 2131296415;
        public static final int btn_main_screen = 2131296416;
        public static final int btn_mk_inject = 2131296417;
        public static final int btn_ndef = 2131296418;
        public static final int btn_open = 2131296419;
        public static final int btn_set_font_size = 2131296420;
        public static final int btn_set_uid = 2131296421;
        public static final int btn_show_ad_bmp = 2131296422;
        public static final int btn_show_amount = 2131296423;
        public static final int btn_show_bitmap = 2131296424;
        public static final int btn_show_bmp = 2131296425;
        public static final int btn_show_image = 2131296426;
        public static final int btn_show_qr = 2131296427;
        public static final int btn_show_text = 2131296428;
        public static final int btn_text_data = 2131296429;
        public static final int btn_uri_data = 2131296430;
        public static final int btn_user_data = 2131296431;
        public static final int btn_wk_calculate = 2131296432;
        public static final int btn_wk_inject = 2131296433;
        public static final int cancel_emv = 2131296438;
        public static final int cancel_ndef = 2131296439;
        public static final int cardReader = 2131296440;
        public static final int card_emulation = 2131296932;
        public static final int checkaid = 2131296450;
        public static final int checkaiddetail = 2131296451;
        public static final int controlBar = 2131296470;
        public static final int currentksn_btn = 2131296476;
        public static final int dataRoaming = 2131296480;
        public static final int decrypt_btn = 2131296485;
        public static final int delete_dukpt_btn = 2131296487;
        public static final int desfire = 2131296490;
        public static final int dev_info = 2131296496;
        public static final int drl_express = 2131296513;
        public static final int drl_paywave = 2131296514;
        public static final int dukptAES = 2131296516;
        public static final int dukptDES = 2131296517;
        public static final int dukptmac_btn = 2131296518;
        public static final int dukptpin_btn = 2131296519;
        public static final int ecincrease_btn = 2131296524;
        public static final int emv = 2131296529;
        public static final int encrypdatas_btn = 2131296530;
        public static final int et_uid = 2131296535;
        public static final int ext_pinpad = 2131296539;
        public static final int extend_lcd = 2131296540;
        public static final int home = 2131296568;
        public static final int injectkey_btn = 2131296583;
        public static final int input_pin = 2131296584;
        public static final int installAPK = 2131296585;
        public static final int keyboard_0 = 2131296592;
        public static final int keyboard_1 = 2131296593;
        public static final int keyboard_2 = 2131296594;
        public static final int keyboard_3 = 2131296595;
        public static final int keyboard_4 = 2131296596;
        public static final int keyboard_5 = 2131296597;
        public static final int keyboard_6 = 2131296598;
        public static final int keyboard_7 = 2131296599;
        public static final int keyboard_8 = 2131296600;
        public static final int keyboard_9 = 2131296601;
        public static final int keyboard_cancel = 2131296602;
        public static final int keyboard_clear = 2131296603;
        public static final int keyboard_confirm = 2131296604;
        public static final int keyboard_view = 2131296605;
        public static final int led = 2131296608;
        public static final int listView = 2131296616;
        public static final int log_txt = 2131296618;
        public static final int m1_apdu = 2131296619;
        public static final int m1_cardType = 2131296620;
        public static final int m1_close = 2131296621;
        public static final int m1_exist = 2131296622;
        public static final int m1_open = 2131296623;
        public static final int m1_plus_test = 2131296624;
        public static final int m1_reset = 2131296625;
        public static final int m1card_test = 2131296626;
        public static final int main_key_inject = 2131296628;
        public static final int masterKey = 2131296631;
        public static final int masterkey_cipher_inject = 2131296632;
        public static final int memorycard = 2131296656;
        public static final int mobileData = 2131296660;
        public static final int ntag_icc_test = 2131296710;
        public static final int ntag_test = 2131296711;
        public static final int pinpad = 2131296730;
        public static final int pinpad_calMac = 2131296731;
        public static final int pinpad_custom_layout = 2131296732;
        public static final int pinpad_tken = 2131296733;
        public static final int power = 2131296736;
        public static final int print_gray = 2131296738;
        public static final int print_gray_test = 2131296739;
        public static final int print_sale_order = 2131296740;
        public static final int print_sale_order2 = 2131296741;
        public static final int printer = 2131296742;
        public static final int reboot = 2131296747;
        public static final int rf15693_test = 2131296750;
        public static final int rf_test = 2131296751;
        public static final int rgAlg = 2131296752;
        public static final int scanner = 2131296763;
        public static final int showResult = 2131296802;
        public static final int show_result = 2131296804;
        public static final int showmsg = 2131296805;
        public static final int shutdown = 2131296806;
        public static final int st_mode = 2131296827;
        public static final int start_emv = 2131296833;
        public static final int start_ndef = 2131296834;
        public static final int supportBlindPin = 2131296841;
        public static final int supportRKI = 2131296842;
        public static final int task = 2131296858;
        public static final int tr31 = 2131296883;
        public static final int tr31_ipek_aes_btn = 2131296884;
        public static final int tr31_ipek_btn = 2131296885;
        public static final int tr31_tmk_btn = 2131296886;
        public static final int tv_appIndex = 2131296895;
        public static final int tv_appName = 2131296896;
        public static final int tv_blind_input_pin = 2131296897;
        public static final int tv_blind_title = 2131296898;
        public static final int tv_desc = 2131296899;
        public static final int ultralight_test = 2131296900;
        public static final int uninstall = 2131296903;
        public static final int updateOS = 2131296906;
        public static final int usbCdc = 2131296907;
        public static final int usb_serial = 2131296908;
        public static final int work_key_enc = 2131296924;
        public static final int work_key_inject = 2131296925;
        public static final int xxx_test = 2131296931;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_blind_pinpad = 2131492892;
        public static final int activity_blind_pinpad_custom_layout = 2131492893;
        public static final int activity_card_emulation = 2131492894;
        public static final int activity_dukpt = 2131492895;
        public static final int activity_dukpt_aes = 2131492896;
        public static final int activity_emv2 = 2131492897;
        public static final int activity_ext_pinpad = 2131492898;
        public static final int activity_extend_lcd = 2131492899;
        public static final int activity_main1 = 2131492900;
        public static final int activity_masterkey = 2131492901;
        public static final int activity_pinpad = 2131492902;
        public static final int activity_pinpad_custom_layout = 2131492903;
        public static final int activity_platform = 2131492904;
        public static final int activity_printer = 2131492905;
        public static final int activity_rf_card = 2131492906;
        public static final int activity_serial_port_test = 2131492907;
        public static final int activity_tr31_key = 2131492908;
        public static final int activity_usb_serial_test = 2131492909;
        public static final int app_list_item = 2131492910;
        public static final int dialog_app_list = 2131492927;
        public static final int dialog_inputpin_layout = 2131492928;
        public static final int dialog_items_layout = 2131492929;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;
    }

    public static final class string {
        private string() {
        }

        public static final int add_ksn = 2131755035;
        public static final int app_1 = 2131755037;
        public static final int app_name = 2131755038;
        public static final int beeper = 2131755040;
        public static final int blind_pinpad = 2131755041;
        public static final int calculate_mac = 2131755048;
        public static final int cancel_transfer = 2131755049;
        public static final int card_simulation = 2131755050;
        public static final int cardnum = 2131755051;
        public static final int cpu_card = 2131755056;
        public static final int cpucard_test = 2131755057;
        public static final int custom_pinpad = 2131755058;
        public static final int decrypt_data = 2131755059;
        public static final int delete_key = 2131755060;
        public static final int desfire_card = 2131755061;
        public static final int device_info = 2131755062;
        public static final int dukpt = 2131755063;
        public static final int dukpt_aes = 2131755064;
        public static final int dukpt_aes_128 = 2131755065;
        public static final int dukpt_aes_192 = 2131755066;
        public static final int dukpt_aes_256 = 2131755067;
        public static final int dukpt_des = 2131755068;
        public static final int dukpt_encrypt = 2131755069;
        public static final int dukpt_exist = 2131755070;
        public static final int dukpt_mac = 2131755071;
        public static final int dukpt_online_pin = 2131755072;
        public static final int dukptencryptfail = 2131755073;
        public static final int dukptgetksnfailed = 2131755074;
        public static final int emv = 2131755075;
        public static final int emv_l2_version = 2131755076;
        public static final int encrypt_data = 2131755077;
        public static final int encrypt_workkey = 2131755078;
        public static final int encryption_fail = 2131755079;
        public static final int ext_pinpad = 2131755083;
        public static final int ext_pinpad_info = 2131755084;
        public static final int ext_pinpad_main_screen = 2131755085;
        public static final int ext_pinpad_show_image = 2131755086;
        public static final int ext_pinpad_sn = 2131755087;
        public static final int extend_lcd = 2131755088;
        public static final int firmware_full_version = 2131755091;
        public static final int firmware_version = 2131755092;
        public static final int get_ksn = 2131755093;
        public static final int getting_datas = 2131755094;
        public static final int gray_level = 2131755095;
        public static final int inject_key = 2131755098;
        public static final int input_amount = 2131755099;
        public static final int input_online_pin = 2131755100;
        public static final int input_pin_err = 2131755101;
        public static final int is_iccard = 2131755102;
        public static final int iso8583 = 2131755103;
        public static final int kcv = 2131755105;
        public static final int kernel_version = 2131755106;
        public static final int key_echo = 2131755107;
        public static final int led = 2131755108;
        public static final int m1card_readblock_success = 2131755109;
        public static final int m1card_test = 2131755110;
        public static final int master_work_key = 2131755126;
        public static final int mdb_led = 2131755149;
        public static final int mdb_serial = 2131755150;
        public static final int memory_card = 2131755151;
        public static final int memory_card_read_failed = 2131755152;
        public static final int memory_card_read_success = 2131755153;
        public static final int memory_card_test = 2131755154;
        public static final int mifare_card = 2131755155;
        public static final int mk_exist = 2131755156;
        public static final int model = 2131755157;
        public static final int money = 2131755158;
        public static final int no = 2131755221;
        public static final int os_version = 2131755222;
        public static final int pinpad = 2131755228;
        public static final int platform = 2131755229;
        public static final int print = 2131755230;
        public static final int print_addinfo = 2131755231;
        public static final int print_amount = 2131755232;
        public static final int print_authorcode = 2131755233;
        public static final int print_barcode = 2131755234;
        public static final int print_batchno = 2131755235;
        public static final int print_beizhu = 2131755236;
        public static final int print_bill = 2131755237;
        public static final int print_busy = 2131755238;
        public static final int print_cardhold = 2131755239;
        public static final int print_cardhold_ensure = 2131755240;
        public static final int print_cardinfo = 2131755241;
        public static final int print_expiredate = 2131755242;
        public static final int print_failed = 2131755243;
        public static final int print_issurebank = 2131755244;
        public static final int print_lack_paper = 2131755245;
        public static final int print_merchant_dan = 2131755246;
        public static final int print_merchantname = 2131755247;
        public static final int print_merchantno = 2131755248;
        public static final int print_operator = 2131755249;
        public static final int print_originalvoucher = 2131755250;
        public static final int print_point = 2131755251;
        public static final int print_qrcode = 2131755252;
        public static final int print_refrenceno = 2131755253;
        public static final int print_shoudan = 2131755254;
        public static final int print_success = 2131755255;
        public static final int print_terminalno = 2131755256;
        public static final int print_too_hot = 2131755257;
        public static final int print_tradedate = 2131755258;
        public static final int print_tradetype = 2131755259;
        public static final int print_unsale = 2131755260;
        public static final int print_vector = 2131755261;
        public static final int print_voucher = 2131755262;
        public static final int prompt_amount_err = 2131755263;
        public static final int prompt_cancel = 2131755264;
        public static final int prompt_card = 2131755265;
        public static final int prompt_cardiccrf = 2131755266;
        public static final int prompt_cardno = 2131755267;
        public static final int prompt_cardslot = 2131755268;
        public static final int prompt_cardtype = 2131755269;
        public static final int prompt_enter = 2131755270;
        public static final int prompt_return = 2131755271;
        public static final int prompt_serachcard_fail = 2131755272;
        public static final int prompt_track1 = 2131755273;
        public static final int prompt_track2 = 2131755274;
        public static final int prompt_track3 = 2131755275;
        public static final int psam_card = 2131755276;
        public static final int read_card = 2131755277;
        public static final int result = 2131755278;
        public static final int rf_test = 2131755279;
        public static final int scanner = 2131755280;
        public static final int scanner_content = 2131755281;
        public static final int scanner_customer_exit = 2131755282;
        public static final int scanner_fail = 2131755283;
        public static final int scanner_init_error = 2131755284;
        public static final int scanner_start_error = 2131755285;
        public static final int scanner_timeout = 2131755286;
        public static final int sdk_version = 2131755287;
        public static final int search_toomany_cards = 2131755289;
        public static final int serialport = 2131755293;
        public static final int serialport_close = 2131755294;
        public static final int serialport_connect_fail = 2131755295;
        public static final int serialport_connect_success = 2131755296;
        public static final int serialport_open = 2131755297;
        public static final int serialport_write = 2131755298;
        public static final int set_gray_level = 2131755299;
        public static final int show_text = 2131755300;
        public static final int sn = 2131755303;
        public static final int sp_boot_version = 2131755304;
        public static final int sp_core_version = 2131755305;
        public static final int spdh = 2131755306;
        public static final int swip_again = 2131755308;
        public static final int tr31_block = 2131755309;
        public static final int tr31_ipek_aes = 2131755310;
        public static final int tr31_ipek_des = 2131755311;
        public static final int tr31_mk = 2131755312;
        public static final int transfer = 2131755313;
        public static final int ultralight_card = 2131755314;
        public static final int update_cipher_tmk = 2131755315;
        public static final int update_tmk = 2131755316;
        public static final int update_workkey = 2131755317;
        public static final int usb_serial = 2131755318;
        public static final int yes = 2131755319;
    }

    public static final class style {
        private style() {
        }

        public static final int AppTheme = 2131820553;
        public static final int Theme_MyApplication = 2131821161;
    }

    public static final class xml {
        private xml() {
        }

        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;
    }
}
