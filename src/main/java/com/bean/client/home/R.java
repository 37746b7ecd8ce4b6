package com.bean.client.home;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 0x7f060023;
        public static int home_page_background = 0x7f060079;
        public static int home_purple = 0x7f06007a;
        public static int home_text_secondary = 0x7f06007b;
        public static int white = 0x7f060331;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int banner_page_margin = 0x7f070052;
        public static int home_banner_height = 0x7f0700a5;
        public static int home_card_radius = 0x7f0700a6;
        public static int home_screen_margin = 0x7f0700a7;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_home_action_circle = 0x7f0800f5;
        public static int bg_home_action_circle_soft = 0x7f0800f6;
        public static int bg_home_assistant_card = 0x7f0800f7;
        public static int bg_home_assistant_switch = 0x7f0800f8;
        public static int bg_home_card_ripple = 0x7f0800f9;
        public static int bg_home_card_white = 0x7f0800fa;
        public static int bg_home_conversation_dot = 0x7f0800fb;
        public static int bg_home_cover_icon_circle = 0x7f0800fc;
        public static int bg_home_error = 0x7f0800fd;
        public static int bg_home_more_button = 0x7f0800fe;
        public static int bg_home_notification_button = 0x7f0800ff;
        public static int bg_home_notification_dot = 0x7f080100;
        public static int bg_home_primary_pill = 0x7f080101;
        public static int bg_home_record_tag = 0x7f080102;
        public static int bg_home_tag = 0x7f080103;
        public static int bg_home_tool_card_ripple = 0x7f080104;
        public static int bg_home_tool_icon_round = 0x7f080105;
        public static int bg_home_tool_preserve_card = 0x7f080106;
        public static int home_banner_1 = 0x7f0801a8;
        public static int home_banner_2 = 0x7f0801a9;
        public static int home_banner_3 = 0x7f0801aa;
        public static int home_detail_image_1 = 0x7f0801ac;
        public static int home_detail_image_2 = 0x7f0801ad;
        public static int home_detail_image_3 = 0x7f0801ae;
        public static int home_figma_hero_subtitle = 0x7f0801af;
        public static int home_figma_hero_title = 0x7f0801b0;
        public static int home_figma_industry_avatar = 0x7f0801b1;
        public static int home_figma_recent_cover = 0x7f0801b2;
        public static int home_figma_top_scribble = 0x7f0801b3;
        public static int home_figma_work_pattern_1 = 0x7f0801b4;
        public static int home_figma_work_pattern_2 = 0x7f0801b5;
        public static int home_figma_work_pattern_3 = 0x7f0801b6;
        public static int home_figma_work_pattern_4 = 0x7f0801b7;
        public static int home_generation_recommendation_underline = 0x7f0801b8;
        public static int home_record_card_ripple = 0x7f0801b9;
        public static int home_result_cover = 0x7f0801ba;
        public static int home_s0_guide_recording_visual = 0x7f0801bb;
        public static int home_s1c_generation_button = 0x7f0801bc;
        public static int home_s1c_generation_overlay = 0x7f0801bd;
        public static int home_s1c_industry_avatar = 0x7f0801be;
        public static int home_section_title_scribble_figma = 0x7f0801bf;
        public static int home_stable_insight_note_background = 0x7f0801c0;
        public static int home_stable_insight_note_book = 0x7f0801c1;
        public static int home_stable_insight_note_tape = 0x7f0801c2;
        public static int home_stable_overview_distribution_empty = 0x7f0801c3;
        public static int home_stable_overview_summary_divider = 0x7f0801c4;
        public static int home_tool_pdf = 0x7f0801c5;
        public static int home_tool_pic = 0x7f0801c6;
        public static int home_tool_ppt = 0x7f0801c7;
        public static int home_unread_red_dot = 0x7f0801c8;
        public static int home_voice_empty = 0x7f0801c9;
        public static int ic_home_arrow_circle = 0x7f08024e;
        public static int ic_home_arrow_right = 0x7f08024f;
        public static int ic_home_bell = 0x7f080250;
        public static int ic_home_conversation_share_figma = 0x7f080251;
        public static int ic_home_figma_flame = 0x7f080252;
        public static int ic_home_figma_report_code = 0x7f080253;
        public static int ic_home_figma_report_image = 0x7f080254;
        public static int ic_home_figma_report_p = 0x7f080255;
        public static int ic_home_figma_report_pdf = 0x7f080256;
        public static int ic_home_flame = 0x7f080257;
        public static int ic_home_more_black = 0x7f080258;
        public static int ic_home_more_figma = 0x7f080259;
        public static int ic_home_more_white = 0x7f08025a;
        public static int ic_home_music = 0x7f08025b;
        public static int ic_home_open_circle = 0x7f08025c;
        public static int ic_home_pause_white = 0x7f08025d;
        public static int ic_home_person_small = 0x7f08025e;
        public static int ic_home_phone_binding_close = 0x7f08025f;
        public static int ic_home_play_small = 0x7f080260;
        public static int ic_home_play_white = 0x7f080261;
        public static int ic_home_result_logo_mark = 0x7f080262;
        public static int ic_home_share = 0x7f080263;
        public static int ic_home_sparkle = 0x7f080264;
        public static int ic_home_switch = 0x7f080265;
        public static int ic_home_template_detail_favorite = 0x7f080266;
        public static int ic_home_template_detail_mic = 0x7f080267;
        public static int ic_home_tool_pdf = 0x7f080268;
        public static int ic_home_tool_pic = 0x7f080269;
        public static int ic_home_tool_ppt = 0x7f08026a;
    }

    public static final class id {
        private id() {
        }

        public static int badge = 0x7f0900b0;
        public static int banner_pager = 0x7f0900b2;
        public static int card = 0x7f090114;
        public static int date = 0x7f09015d;
        public static int duration = 0x7f090194;
        public static int duration_row = 0x7f090195;
        public static int error_text = 0x7f0901a9;
        public static int full_image = 0x7f09022c;
        public static int home_assistant_card = 0x7f090281;
        public static int home_assistant_desc = 0x7f090282;
        public static int home_assistant_switch = 0x7f090283;
        public static int home_assistant_title = 0x7f090284;
        public static int home_background_image = 0x7f090285;
        public static int home_cards_container = 0x7f090286;
        public static int home_conversation_action = 0x7f090287;
        public static int home_conversation_card = 0x7f090288;
        public static int home_conversation_duration = 0x7f090289;
        public static int home_conversation_more = 0x7f09028a;
        public static int home_conversation_playback_toggle = 0x7f09028b;
        public static int home_conversation_playback_waveform = 0x7f09028c;
        public static int home_conversations_more = 0x7f09028d;
        public static int home_conversations_section_title = 0x7f09028e;
        public static int home_deliverable_action = 0x7f09028f;
        public static int home_deliverable_card = 0x7f090290;
        public static int home_deliverable_more = 0x7f090291;
        public static int home_deliverables_more = 0x7f090292;
        public static int home_deliverables_section_title = 0x7f090293;
        public static int home_empty_view = 0x7f090294;
        public static int home_error_state = 0x7f090295;
        public static int home_error_subtitle = 0x7f090296;
        public static int home_error_title = 0x7f090297;
        public static int home_figma_fold_background = 0x7f090298;
        public static int home_figma_hero_subtitle = 0x7f090299;
        public static int home_figma_hero_title = 0x7f09029a;
        public static int home_figma_industry_avatar = 0x7f09029b;
        public static int home_figma_industry_selected_screen = 0x7f09029c;
        public static int home_figma_industry_switch_hotspot = 0x7f09029d;
        public static int home_figma_recent_conversation_hotspot = 0x7f09029e;
        public static int home_figma_recent_deliverable_hotspot = 0x7f09029f;
        public static int home_first_recording_promo_card = 0x7f0902a0;
        public static int home_generation_recommendation_button = 0x7f0902a1;
        public static int home_generation_recommendation_card = 0x7f0902a2;
        public static int home_generation_recommendation_image = 0x7f0902a3;
        public static int home_generation_recommendation_image_container = 0x7f0902a4;
        public static int home_generation_recommendation_overlay = 0x7f0902a5;
        public static int home_generation_recommendation_source_title = 0x7f0902a6;
        public static int home_generation_recommendation_title = 0x7f0902a7;
        public static int home_generation_recommendation_title_underline = 0x7f0902a8;
        public static int home_generation_recommendation_type_icon = 0x7f0902a9;
        public static int home_hero_subtitle = 0x7f0902aa;
        public static int home_hero_title = 0x7f0902ab;
        public static int home_image_card = 0x7f0902ac;
        public static int home_image_header_tag = 0x7f0902ad;
        public static int home_image_hotspot = 0x7f0902ae;
        public static int home_industry_card = 0x7f0902af;
        public static int home_industry_description = 0x7f0902b0;
        public static int home_industry_description_panel = 0x7f0902b1;
        public static int home_industry_switch_button = 0x7f0902b2;
        public static int home_industry_tags = 0x7f0902b3;
        public static int home_industry_title = 0x7f0902b4;
        public static int home_native_pull_refresh = 0x7f0902b5;
        public static int home_notification_button = 0x7f0902b6;
        public static int home_notification_dot = 0x7f0902b7;
        public static int home_phone_binding_bind_button = 0x7f0902b8;
        public static int home_phone_binding_close = 0x7f0902b9;
        public static int home_phone_binding_code_field = 0x7f0902ba;
        public static int home_phone_binding_code_row = 0x7f0902bb;
        public static int home_phone_binding_description = 0x7f0902bc;
        public static int home_phone_binding_divider = 0x7f0902bd;
        public static int home_phone_binding_grabber = 0x7f0902be;
        public static int home_phone_binding_panel = 0x7f0902bf;
        public static int home_phone_binding_phone_field = 0x7f0902c0;
        public static int home_phone_binding_send_code = 0x7f0902c1;
        public static int home_phone_binding_skip = 0x7f0902c2;
        public static int home_phone_binding_title = 0x7f0902c3;
        public static int home_recommended_recording_scene_item = 0x7f0902c4;
        public static int home_recommended_recording_scenes_card = 0x7f0902c5;
        public static int home_remote_image_url = 0x7f0902c6;
        public static int home_report_guide_card = 0x7f0902c7;
        public static int home_report_item = 0x7f0902c8;
        public static int home_report_metric_tile = 0x7f0902c9;
        public static int home_s0_guide_recording_screen = 0x7f0902ca;
        public static int home_s1c_industry_avatar = 0x7f0902cb;
        public static int home_scroll = 0x7f0902cc;
        public static int home_share_summary_action = 0x7f0902cd;
        public static int home_share_summary_card = 0x7f0902ce;
        public static int home_share_summary_metric = 0x7f0902cf;
        public static int home_share_summary_metric_help = 0x7f0902d0;
        public static int home_share_summary_title = 0x7f0902d1;
        public static int home_stable_insight_note = 0x7f0902d2;
        public static int home_stable_overview_card = 0x7f0902d3;
        public static int home_stable_overview_distribution = 0x7f0902d4;
        public static int home_stable_overview_divider = 0x7f0902d5;
        public static int home_stable_overview_metric = 0x7f0902d6;
        public static int home_stable_overview_summary = 0x7f0902d7;
        public static int home_stable_overview_switch = 0x7f0902d8;
        public static int home_stable_overview_title = 0x7f0902d9;
        public static int home_start_recording_button = 0x7f0902da;
        public static int home_tools_bridge = 0x7f0902db;
        public static int loading = 0x7f090315;
        public static int meta_line = 0x7f09038a;
        public static int refresh = 0x7f0904f3;
        public static int speaker_count = 0x7f090576;
        public static int speaker_row = 0x7f09057e;
        public static int tag_row = 0x7f0905df;
        public static int title = 0x7f090618;
        public static int tool_pdf = 0x7f09061f;
        public static int tool_pic = 0x7f090620;
        public static int tool_ppt = 0x7f090621;
        public static int toolbar = 0x7f090623;
        public static int unread_dot = 0x7f090659;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_banner_detail = 0x7f0c001c;
        public static int fragment_home = 0x7f0c0042;
        public static int item_home_record = 0x7f0c0059;
    }

    public static final class string {
        private string() {
        }

        public static int home_assistant_switch_pending = 0x7f130198;
        public static int home_brand_subtitle = 0x7f130199;
        public static int home_brand_title = 0x7f13019a;
        public static int home_conversation_playback_toggle = 0x7f13019b;
        public static int home_conversation_playback_waveform = 0x7f13019c;
        public static int home_conversation_rename_clear = 0x7f13019d;
        public static int home_deliverable_export = 0x7f13019e;
        public static int home_deliverable_export_failed = 0x7f13019f;
        public static int home_deliverable_export_html = 0x7f1301a0;
        public static int home_deliverable_export_pdf = 0x7f1301a1;
        public static int home_deliverable_export_png = 0x7f1301a2;
        public static int home_deliverable_export_ppt = 0x7f1301a3;
        public static int home_deliverable_export_preparing = 0x7f1301a4;
        public static int home_deliverable_export_started = 0x7f1301a5;
        public static int home_deliverable_more_actions = 0x7f1301a6;
        public static int home_deliverable_no_recording = 0x7f1301a7;
        public static int home_deliverable_rename = 0x7f1301a8;
        public static int home_deliverable_rename_empty = 0x7f1301a9;
        public static int home_deliverable_rename_failed = 0x7f1301aa;
        public static int home_deliverable_rename_hint = 0x7f1301ab;
        public static int home_deliverable_rename_save = 0x7f1301ac;
        public static int home_deliverable_rename_success = 0x7f1301ad;
        public static int home_deliverable_view_original_recording = 0x7f1301ae;
        public static int home_empty_hint = 0x7f1301af;
        public static int home_empty_recent_conversations = 0x7f1301b0;
        public static int home_empty_recent_deliverables = 0x7f1301b1;
        public static int home_empty_subtitle = 0x7f1301b2;
        public static int home_empty_title = 0x7f1301b3;
        public static int home_first_recording_badge = 0x7f1301b4;
        public static int home_first_recording_button = 0x7f1301b5;
        public static int home_first_recording_description = 0x7f1301b6;
        public static int home_first_recording_title = 0x7f1301b7;
        public static int home_generation_recommendation = 0x7f1301b8;
        public static int home_generation_recommendation_source = 0x7f1301b9;
        public static int home_hot_tools = 0x7f1301ba;
        public static int home_image_card = 0x7f1301bb;
        public static int home_industry_switch = 0x7f1301bc;
        public static int home_load_failed_title = 0x7f1301bd;
        public static int home_more = 0x7f1301be;
        public static int home_notification_center = 0x7f1301bf;
        public static int home_open_generation_missing_record = 0x7f1301c0;
        public static int home_open_target_missing = 0x7f1301c1;
        public static int home_phone_binding_action = 0x7f1301c2;
        public static int home_phone_binding_binding = 0x7f1301c3;
        public static int home_phone_binding_close = 0x7f1301c4;
        public static int home_phone_binding_code_hint = 0x7f1301c5;
        public static int home_phone_binding_countdown = 0x7f1301c6;
        public static int home_phone_binding_description = 0x7f1301c7;
        public static int home_phone_binding_phone_hint = 0x7f1301c8;
        public static int home_phone_binding_send_code = 0x7f1301c9;
        public static int home_phone_binding_sending = 0x7f1301ca;
        public static int home_phone_binding_skip = 0x7f1301cb;
        public static int home_phone_binding_title = 0x7f1301cc;
        public static int home_pull_to_retry = 0x7f1301cd;
        public static int home_quick_generate = 0x7f1301ce;
        public static int home_recent_conversations = 0x7f1301cf;
        public static int home_recent_deliverables = 0x7f1301d0;
        public static int home_recent_records = 0x7f1301d1;
        public static int home_recommended_recording_scenes = 0x7f1301d2;
        public static int home_recommended_scene_action = 0x7f1301d3;
        public static int home_record_tag_automation = 0x7f1301d4;
        public static int home_record_tag_experience = 0x7f1301d5;
        public static int home_record_tag_private = 0x7f1301d6;
        public static int home_report_guide_default_title = 0x7f1301d7;
        public static int home_share = 0x7f1301d8;
        public static int home_share_conversation = 0x7f1301d9;
        public static int home_share_homepage_check_failed = 0x7f1301da;
        public static int home_share_homepage_name_clear = 0x7f1301db;
        public static int home_share_homepage_name_format_error = 0x7f1301dc;
        public static int home_share_homepage_name_hint = 0x7f1301dd;
        public static int home_share_homepage_name_length_error = 0x7f1301de;
        public static int home_share_homepage_name_occupied_error = 0x7f1301df;
        public static int home_share_homepage_name_reserved_error = 0x7f1301e0;
        public static int home_share_homepage_preview = 0x7f1301e1;
        public static int home_share_homepage_preview_label = 0x7f1301e2;
        public static int home_share_homepage_preview_url = 0x7f1301e3;
        public static int home_share_homepage_setup_close = 0x7f1301e4;
        public static int home_share_homepage_setup_failed = 0x7f1301e5;
        public static int home_share_homepage_setup_submit = 0x7f1301e6;
        public static int home_share_homepage_setup_submitting = 0x7f1301e7;
        public static int home_share_homepage_setup_subtitle = 0x7f1301e8;
        public static int home_share_homepage_setup_title = 0x7f1301e9;
        public static int home_share_loading = 0x7f1301ea;
        public static int home_share_summary_metric_help = 0x7f1301eb;
        public static int home_share_unavailable = 0x7f1301ec;
        public static int home_stable_overview_switch = 0x7f1301ed;
        public static int home_switch_assistant = 0x7f1301ee;
        public static int home_switch_industry = 0x7f1301ef;
        public static int home_template_detail_favorite = 0x7f1301f0;
        public static int home_tool_infographic = 0x7f1301f1;
        public static int home_tool_pdf = 0x7f1301f2;
        public static int home_tool_ppt = 0x7f1301f3;
    }

    public static final class style {
        private style() {
        }

        public static int ShapeAppearanceBeanToolIcon = 0x7f14018a;
        public static int ShapeAppearanceHomeResultCover = 0x7f14018b;
    }
}
