package com.fenmeto.app;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f06003f;
        public static int colorAccent = 0x7f060050;
        public static int colorPrimary = 0x7f060051;
        public static int colorPrimaryDark = 0x7f060052;
        public static int purple_200 = 0x7f060308;
        public static int purple_500 = 0x7f060309;
        public static int purple_700 = 0x7f06030a;
        public static int teal_200 = 0x7f060317;
        public static int teal_700 = 0x7f060318;
        public static int white = 0x7f06031b;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f08012d;
        public static int ic_launcher_foreground = 0x7f08012e;
        public static int rounded_button = 0x7f08017f;
        public static int splash = 0x7f080180;
        private drawable() {}
    }

    public static final class id {
        public static int banner_ads = 0x7f0a0098;
        public static int splash_image = 0x7f0a01e9;
        public static int swipeRefresh = 0x7f0a0200;
        public static int update_button = 0x7f0a0235;
        public static int update_icon = 0x7f0a0236;
        public static int update_message = 0x7f0a0237;
        public static int webview = 0x7f0a0241;
        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0d001c;
        public static int activity_splash = 0x7f0d001d;
        public static int activity_update = 0x7f0d001e;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_background = 0x7f100001;
        public static int ic_launcher_foreground = 0x7f100002;
        public static int ic_launcher_round = 0x7f100003;
        private mipmap() {}
    }

    public static final class raw {
        public static int adblockserverlist = 0x7f120000;
        private raw() {}
    }

    public static final class string {
        public static int admob_app_id = 0x7f13001b;
        public static int app_name = 0x7f130053;
        public static int applovin_ad_unit_id = 0x7f130055;
        public static int applovin_sdk_key = 0x7f13005f;
        public static int gcm_defaultSenderId = 0x7f130088;
        public static int google_api_key = 0x7f130089;
        public static int google_app_id = 0x7f13008a;
        public static int google_crash_reporting_api_key = 0x7f13008b;
        public static int google_storage_bucket = 0x7f13008c;
        public static int onesignal_app_id = 0x7f130103;
        public static int project_id = 0x7f13010c;
        public static int update_json_url = 0x7f13011b;
        public static int webview_url = 0x7f13011d;
        private string() {}
    }

    public static final class style {
        public static int Theme_Webview = 0x7f140291;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f160000;
        public static int data_extraction_rules = 0x7f160001;
        private xml() {}
    }
}
