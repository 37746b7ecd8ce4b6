package com.bean.client.account;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131099683;
        public static int splash_gradient_end = 2131100452;
        public static int splash_gradient_start = 2131100453;
        public static int white = 2131100465;

        private color() {}
    }

    public static final class drawable {
        public static int ic_onboarding_search = 2131231381;
        public static int bg_onboarding_chip_selected = 2131231006;
        public static int bg_onboarding_chip_unselected = 2131231007;
        public static int bg_onboarding_primary_button = 2131231008;
        public static int bg_onboarding_search_fab = 2131231009;
        public static int bg_onboarding_search_input = 2131231010;
        public static int ic_login_back = 2131231342;
        public static int ic_login_checked = 2131231343;
        public static int ic_login_dingtalk = 2131231344;
        public static int ic_login_feishu = 2131231345;
        public static int ic_login_loading = 2131231346;
        public static int ic_login_unchecked = 2131231347;
        public static int ic_login_wechat = 2131231348;
        public static int selector_login_agree = 2131231628;
        public static int onboarding_intro_glow = 2131231596;
        public static int bg_login_auth_gradient = 2131230983;
        public static int bg_login_back_fallback = 2131230984;
        public static int bg_login_button = 2131230985;
        public static int bg_login_button_secondary = 2131230986;
        public static int bg_login_gradient = 2131230987;
        public static int bg_login_header_streak = 2131230988;
        public static int bg_login_input = 2131230989;
        public static int bg_login_input_dark = 2131230990;
        public static int bg_login_primary_black = 2131230991;
        public static int bg_login_privacy_alert_button = 2131230992;
        public static int bg_login_risk_close = 2131230993;
        public static int bg_login_risk_handle = 2131230994;
        public static int bg_login_risk_input = 2131230995;
        public static int bg_login_risk_sheet_fallback = 2131230996;
        public static int bg_login_sms_input = 2131230997;
        public static int bg_login_sms_submit_button = 2131230998;
        public static int bg_splash_gradient = 2131231068;
        public static int ic_onboarding_gem = 2131231380;
        public static int img_login_slogan = 2131231474;
        public static int login_background = 2131231476;
        public static int login_tagline_mark = 2131231477;
        public static int splash_welcome_bottom = 2131231631;
        public static int splash_welcome_logo = 2131231632;

        private drawable() {}
    }

    public static final class id {
        public static int btn_search_industry = 2131296491;
        public static int btn_search_back = 2131296490;
        public static int btn_back = 2131296462;
        public static int btn_primary = 2131296485;
        public static int btn_dingtalk_login = 2131296467;
        public static int btn_feishu_login = 2131296470;
        public static int btn_login = 2131296473;
        public static int btn_one_key_login = 2131296480;
        public static int btn_other_phone_login = 2131296481;
        public static int btn_send_code = 2131296492;
        public static int btn_wechat_login = 2131296497;
        public static int check_agree = 2131296555;
        public static int edit_code = 2131296668;
        public static int edit_phone = 2131296669;
        public static int layout_code = 2131297032;
        public static int layout_phone = 2131297033;
        public static int link_privacy = 2131297041;
        public static int link_user_agreement = 2131297042;
        public static int login_agreement_row = 2131297048;
        public static int login_header_streak_side = 2131297049;
        public static int login_header_streak_top = 2131297050;
        public static int login_local_phone_label = 2131297051;
        public static int login_local_phone_number = 2131297052;
        public static int login_oauth_transition_cover = 2131297053;
        public static int login_oauth_transition_progress = 2131297054;
        public static int login_oauth_transition_text = 2131297055;
        public static int login_sms_divider = 2131297056;
        public static int login_social_row = 2131297057;
        public static int login_tagline = 2131297058;
        public static int login_tagline_underline = 2131297059;
        public static int login_title = 2131297060;
        public static int login_top_gradient = 2131297061;
        public static int onboarding_content = 2131297284;
        public static int options_container = 2131297303;
        public static int options_scroll = 2131297304;
        public static int risk_challenge_close = 2131297536;
        public static int risk_challenge_code_input = 2131297537;
        public static int risk_challenge_input_container = 2131297538;
        public static int risk_challenge_message = 2131297539;
        public static int risk_challenge_send_code = 2131297540;
        public static int risk_challenge_title = 2131297541;
        public static int risk_challenge_verify = 2131297542;
        public static int risk_sheet_divider = 2131297543;
        public static int risk_sheet_handle = 2131297544;
        public static int risk_sheet_panel = 2131297545;
        public static int screen_title = 2131297572;
        public static int search_empty = 2131297584;
        public static int search_input = 2131297586;
        public static int search_overlay = 2131297588;
        public static int search_results = 2131297590;
        public static int splash_bottom_logo = 2131297673;
        public static int splash_gradient = 2131297674;
        public static int splash_logo = 2131297675;
        public static int splash_tagline = 2131297676;
        public static int text_agree_prefix = 2131297785;

        private id() {}
    }

    public static final class layout {
        public static int fragment_industry_onboarding = 2131492931;
        public static int fragment_login = 2131492932;
        public static int fragment_splash = 2131492938;
        public static int dialog_login_risk_challenge = 2131492924;

        private layout() {}
    }

    public static final class string {
        public static int onboarding_back         = 2131952552;
        public static int onboarding_confirm_selection = 2131952553;
        public static int onboarding_enter_app    = 2131952554;
        public static int onboarding_industry_general = 2131952555;
        public static int onboarding_industry_internet = 2131952556;
        public static int onboarding_industry_medical = 2131952557;
        public static int onboarding_industry_question = 2131952558;
        public static int onboarding_industry_question_figma = 2131952559;
        public static int onboarding_message      = 2131952560;
        public static int onboarding_next         = 2131952561;
        public static int onboarding_profile_save_failed = 2131952562;
        public static int onboarding_role_after_sales = 2131952563;
        public static int onboarding_role_car_sales = 2131952564;
        public static int onboarding_role_customer_service = 2131952565;
        public static int onboarding_role_designer = 2131952566;
        public static int onboarding_role_educator = 2131952567;
        public static int onboarding_role_engineer = 2131952568;
        public static int onboarding_role_finance = 2131952569;
        public static int onboarding_role_product_manager = 2131952570;
        public static int onboarding_role_question = 2131952571;
        public static int onboarding_role_question_figma = 2131952572;
        public static int onboarding_role_region_manager = 2131952573;
        public static int onboarding_role_supplier = 2131952574;
        public static int onboarding_role_tester = 2131952575;
        public static int onboarding_role_used_car = 2131952576;
        public static int onboarding_search_empty = 2131952577;
        public static int onboarding_search_industry = 2131952578;
        public static int onboarding_search_industry_hint = 2131952579;
        public static int onboarding_search_role  = 2131952580;
        public static int onboarding_search_role_empty = 2131952581;
        public static int onboarding_search_role_hint = 2131952582;
        public static int onboarding_skip         = 2131952583;
        public static int onboarding_title        = 2131952584;
        public static int splash_tagline = 2131953059;
        public static int title_login = 2131953073;
        public static int title_onboarding = 2131953074;
        public static int title_splash = 2131953075;
        public static int login_agree_and        = 2131952122;
        public static int login_agree_prefix     = 2131952123;
        public static int login_agreement_sheet_body = 2131952124;
        public static int login_agreement_sheet_close = 2131952125;
        public static int login_agreement_sheet_confirm = 2131952126;
        public static int login_agreement_sheet_privacy = 2131952127;
        public static int login_agreement_sheet_simple_body = 2131952128;
        public static int login_agreement_sheet_terms = 2131952129;
        public static int login_agreement_sheet_title = 2131952130;
        public static int login_agreement_sheet_user_agreement = 2131952131;
        public static int login_back             = 2131952132;
        public static int login_bind_code_hint   = 2131952133;
        public static int login_bind_phone_action = 2131952134;
        public static int login_bind_phone_hint  = 2131952135;
        public static int login_bind_phone_mandatory_title = 2131952136;
        public static int login_bind_phone_send_code = 2131952137;
        public static int login_bind_phone_skip  = 2131952138;
        public static int login_bind_phone_sms_sent = 2131952139;
        public static int login_bind_phone_title = 2131952140;
        public static int login_button           = 2131952141;
        public static int login_code_hint        = 2131952142;
        public static int login_device_switch_confirm = 2131952143;
        public static int login_device_switch_message_with_device = 2131952144;
        public static int login_device_switch_title = 2131952145;
        public static int login_dingtalk_button  = 2131952146;
        public static int login_dingtalk_running = 2131952147;
        public static int login_feishu_button    = 2131952148;
        public static int login_feishu_running   = 2131952149;
        public static int login_local_phone_label = 2131952150;
        public static int login_local_phone_number = 2131952151;
        public static int login_oauth_transition = 2131952152;
        public static int login_one_key_button   = 2131952153;
        public static int login_other_phone_button = 2131952154;
        public static int login_phone_hint       = 2131952155;
        public static int login_privacy          = 2131952156;
        public static int login_resend_countdown = 2131952157;
        public static int login_risk_close       = 2131952158;
        public static int login_risk_code_hint   = 2131952159;
        public static int login_risk_message_with_phone = 2131952160;
        public static int login_risk_send_code   = 2131952161;
        public static int login_risk_sheet_message_with_phone = 2131952162;
        public static int login_risk_sheet_title = 2131952163;
        public static int login_risk_sheet_verify = 2131952164;
        public static int login_risk_sms_sent    = 2131952165;
        public static int login_risk_title       = 2131952166;
        public static int login_risk_verify      = 2131952167;
        public static int login_send_code        = 2131952168;
        public static int login_sms_divider      = 2131952169;
        public static int login_social_not_installed = 2131952170;
        public static int login_tagline          = 2131952171;
        public static int login_title            = 2131952172;
        public static int login_user_agreement    = 2131952173;
        public static int login_wechat_button    = 2131952174;
        public static int login_wechat_running   = 2131952175;

        private string() {}
    }
    public static final class style {
        public static int OnboardingChip = 2132017466;

        private style() {}
    }
}
