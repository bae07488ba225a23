package com.example.tapout;

public final class R {
    private R() {
    }

    public static final class string {
        public static int accessibility_description = 2131296256;
        public static int accessibility_service = 2131296257;
        public static int active = 2131296258;
        public static int add_button = 2131296259;
        public static int add_website_hint = 2131296260;
        public static int app_name = 2131296264;
        public static int app_name_caps = 2131296265;
        public static int appearance = 2131296266;
        public static int apps_label = 2131296267;
        public static int backup_key_verified = 2131296268;
        public static int backup_nfc_key = 2131296269;
        public static int cancel = 2131296277;
        public static int configuration = 2131296280;
        public static int daylight_mist = 2131296281;
        public static int debug_override_desc = 2131296282;
        public static int debug_set_focus_time = 2131296283;
        public static int debug_tools = 2131296284;
        public static int display_over_apps = 2131296287;
        public static int emergency_bypass_active = 2131296289;
        public static int emergency_bypass_desc = 2131296290;
        public static int emergency_bypass_label = 2131296291;
        public static int emergency_bypass_title = 2131296292;
        public static int emergency_desc = 2131296293;
        public static int emergency_unlock = 2131296294;
        public static int experience_silence = 2131296295;
        public static int focus_patterns = 2131296296;
        public static int go_back = 2131296297;
        public static int immutability = 2131296298;
        public static int key_paired = 2131296301;
        public static int key_verified = 2131296302;
        public static int leaderboard = 2131296303;
        public static int lock_message = 2131296304;
        public static int midnight_sky = 2131296372;
        public static int min_suffix = 2131296373;
        public static int minutes_label = 2131296374;
        public static int nfc_icon_emoji = 2131296376;
        public static int nfc_instruction = 2131296377;
        public static int nfc_key_label = 2131296378;
        public static int nfc_pairing_desc = 2131296379;
        public static int nfc_verify_desc = 2131296380;
        public static int no_bypass_available = 2131296381;
        public static int not_configured = 2131296382;
        public static int notification_title = 2131296384;
        public static int now_label = 2131296385;
        public static int pair_nfc_first = 2131296386;
        public static int pair_primary_first = 2131296387;
        public static int permissions = 2131296388;
        public static int preferences = 2131296389;
        public static int press_and_hold = 2131296390;
        public static int primary_nfc_key = 2131296391;
        public static int restricted_apps = 2131296394;
        public static int restricted_settings_hint = 2131296395;
        public static int scan_again_verify = 2131296396;
        public static int scan_backup_again = 2131296397;
        public static int scan_nfc_now = 2131296398;
        public static int scan_to_pair = 2131296399;
        public static int secure_silence = 2131296400;
        public static int security = 2131296401;
        public static int setup = 2131296403;
        public static int share_zen_stats = 2131296404;
        public static int shield_icon_emoji = 2131296405;
        public static int silence_desc = 2131296406;
        public static int silence_is_power = 2131296407;
        public static int silence_pure = 2131296408;
        public static int silence_streak_label = 2131296409;
        public static int silence_title = 2131296410;
        public static int start_now = 2131296412;
        public static int stats_footer = 2131296416;
        public static int stats_header = 2131296417;
        public static int stats_intercepts = 2131296418;
        public static int stats_today = 2131296419;
        public static int stats_top_wins = 2131296420;
        public static int tab_library = 2131296424;
        public static int tab_pulse = 2131296425;
        public static int tab_vault = 2131296426;
        public static int tab_zen = 2131296427;
        public static int the_library = 2131296429;
        public static int the_pulse = 2131296430;
        public static int the_vault = 2131296431;
        public static int timer_format = 2131296432;
        public static int total_zen_today = 2131296435;
        public static int uninstall_lock = 2131296436;
        public static int unlink = 2131296437;
        public static int unlocked = 2131296438;
        public static int unpaired = 2131296439;
        public static int verification_failed = 2131296440;
        public static int verification_step = 2131296441;
        public static int verify_backup_key = 2131296442;
        public static int verify_key = 2131296443;
        public static int void_duration_label = 2131296444;
        public static int website_blocked = 2131296445;
        public static int website_blocked_desc = 2131296446;
        public static int websites_label = 2131296447;
        public static int wrong_key = 2131296448;
        public static int zen_history = 2131296449;
        public static int zen_mode_activated = 2131296450;
        public static int zen_void_enjoy = 2131296451;
        public static int zen_void_label = 2131296452;
        public static int zen_void_started = 2131296453;
        public static int zen_void_title = 2131296454;

        private string() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;
        public static int serenity = 2130968598;
        public static int start_image = 2130968599;

        private drawable() {
        }
    }

    public static final class style {
        public static int Theme_Serenity = 2131361801;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
        public static int nfc_tech_filter = 2131492866;
        public static int shield_config = 2131492867;

        private xml() {
        }
    }

    public static final class color {
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;

        private color() {
        }
    }
}
