package com.bean.client.feature.voice;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int voice_intro_banner_messages = 2130903040;
        public static int voice_overflow_tip_messages = 2130903041;
    }

    public static final class id {
        private id() {
        }

        public static int back_button = 2131296430;
        public static int btn_leave_preview = 2131296472;
        public static int btn_enter_preview = 2131296469;
        public static int transcript_segments = 2131297851;
        public static int preview_tab_gap = 2131297393;
        public static int label_pause = 2131297024;
        public static int btn_pause = 2131296482;
        public static int label_end = 2131297023;
        public static int btn_end = 2131296468;
        public static int first_recording_entry_title = 2131296781;
        public static int first_recording_options = 2131296787;
        public static int first_recording_sample_card = 2131296794;
        public static int first_recording_sample_button = 2131296793;
        public static int first_recording_record_card = 2131296789;
        public static int first_recording_record_button = 2131296788;
        public static int btn_first_recording_back = 2131296471;
        public static int word_count_pill = 2131297910;
        public static int recording_actions_group = 2131297465;
        public static int bottom_bar = 2131296448;
        public static int recording_header_bottom_barrier = 2131297466;
        public static int first_recording_guide_expand_button = 2131296784;
        public static int word_count_label = 2131297909;
        public static int word_count_value = 2131297911;
        public static int recording_mode_title = 2131297480;
        public static int vosk_hint = 2131297898;
        public static int volc_hint = 2131297897;
        public static int transcript_overflow_tip = 2131297847;
        public static int transcript_segments_viewport = 2131297852;
        public static int btn_recording_back = 2131296486;
        public static int prompt_scroll_content = 2131297455;
        public static int transcript_empty_hint = 2131297842;
        public static int prompt_field_container = 2131297449;
        public static int prompt_divider = 2131297447;
        public static int transcript_overflow_cta = 2131297846;
        public static int first_recording_guide_card = 2131296783;
        public static int first_recording_entry_panel = 2131296780;
        public static int first_recording_guide_body = 2131296782;
        public static int audio_quality_icon = 2131296402;
        public static int audio_quality_label = 2131296403;
        public static int audio_quality_row = 2131296404;
        public static int audio_quality_status = 2131296405;
        public static int btn_change_prompt = 2131296463;
        public static int btn_confirm_prompt = 2131296465;
        public static int btn_mic_permission_dismiss = 2131296474;
        public static int btn_mic_permission_settings = 2131296475;
        public static int btn_modify_infographic = 2131296477;
        public static int btn_modify_ppt = 2131296478;
        public static int btn_refresh_infographic = 2131296487;
        public static int btn_refresh_ppt = 2131296488;
        public static int btn_submit = 2131296494;
        public static int card_infographic = 2131296534;
        public static int card_ppt = 2131296536;
        public static int check_infographic = 2131296556;
        public static int check_ppt = 2131296557;
        public static int content_container = 2131296586;
        public static int content_scroll = 2131296588;
        public static int first_recording_guide_icon = 2131296785;
        public static int first_recording_guide_title = 2131296786;
        public static int first_recording_record_eyebrow = 2131296790;
        public static int first_recording_record_icon = 2131296791;
        public static int first_recording_record_title = 2131296792;
        public static int first_recording_sample_description = 2131296795;
        public static int first_recording_sample_duration_pill = 2131296796;
        public static int first_recording_sample_duration_text = 2131296797;
        public static int first_recording_sample_eyebrow = 2131296798;
        public static int first_recording_sample_icon = 2131296799;
        public static int first_recording_sample_title = 2131296800;
        public static int icon_infographic = 2131296994;
        public static int icon_ppt = 2131296996;
        public static int intro_banner = 2131297011;
        public static int intro_banner_text = 2131297012;
        public static int intro_lottie = 2131297013;
        public static int mic_permission_message = 2131297164;
        public static int mic_permission_overlay = 2131297165;
        public static int mic_permission_panel = 2131297166;
        public static int mic_permission_title = 2131297167;
        public static int network_status_card = 2131297240;
        public static int network_status_icon = 2131297241;
        public static int network_status_label = 2131297242;
        public static int network_status_value = 2131297243;
        public static int preview_controls = 2131297389;
        public static int privacy_status_card = 2131297394;
        public static int privacy_status_icon = 2131297395;
        public static int privacy_status_label = 2131297396;
        public static int privacy_status_value = 2131297397;
        public static int progress_refresh_infographic = 2131297441;
        public static int progress_refresh_ppt = 2131297442;
        public static int progress_submit = 2131297443;
        public static int progress_templates_infographic = 2131297444;
        public static int progress_templates_ppt = 2131297445;
        public static int prompt_close = 2131297446;
        public static int prompt_editor = 2131297448;
        public static int prompt_field_title = 2131297450;
        public static int prompt_options_container = 2131297451;
        public static int prompt_overlay = 2131297452;
        public static int prompt_panel = 2131297453;
        public static int prompt_scroll = 2131297454;
        public static int prompt_title = 2131297456;
        public static int recording_panel = 2131297481;
        public static int recording_timer = 2131297482;
        public static int recording_wave = 2131297483;
        public static int section_title = 2131297597;
        public static int segment_text = 2131297603;
        public static int segment_time = 2131297604;
        public static int status_divider_one = 2131297694;
        public static int status_divider_two = 2131297695;
        public static int subtitle_infographic = 2131297706;
        public static int subtitle_ppt = 2131297707;
        public static int template_grid_infographic = 2131297767;
        public static int template_grid_ppt = 2131297768;
        public static int template_section_infographic = 2131297769;
        public static int template_section_ppt = 2131297770;
        public static int template_title_infographic = 2131297771;
        public static int template_title_ppt = 2131297772;
        public static int tool_stack = 2131297826;
    }

    public static final class string {
        private string() {
        }

        public static int tab_voice_prefill_hint = 2131953071;
        public static int voice_bluetooth_denied = 2131953091;
        public static int voice_enter_preview = 2131953099;
        public static int tab_voice_hint = 2131953070;
        public static int voice_recording_tab = 2131953152;
        public static int voice_resume = 2131953156;
        public static int voice_transcript_partial_placeholder = 2131953170;
        public static int voice_recording_title = 2131953153;
        public static int voice_first_record_eyebrow = 2131953103;
        public static int voice_first_record_button = 2131953101;
        public static int voice_first_record_description = 2131953102;
        public static int voice_first_record_title = 2131953104;
        public static int voice_first_sample_eyebrow = 2131953112;
        public static int voice_first_sample_loading = 2131953113;
        public static int voice_first_sample_button = 2131953109;
        public static int voice_first_sample_default_duration = 2131953110;
        public static int voice_first_sample_description = 2131953111;
        public static int voice_first_sample_title = 2131953115;
        public static int voice_first_sample_open_failed = 2131953114;
        public static int voice_first_pick_title = 2131953100;
        public static int voice_first_recording_guide_title = 2131953108;
        public static int voice_first_recording_guide_body = 2131953105;
        public static int voice_first_recording_guide_expand_cd = 2131953107;
        public static int voice_first_recording_guide_collapse_cd = 2131953106;
        public static int voice_first_sample_unavailable = 2131953116;
        public static int voice_audio_quality_low = 2131953087;
        public static int voice_stop_record = 2131953164;
        public static int voice_network_status_stable = 2131953138;
        public static int voice_end_confirmation_title = 2131953098;
        public static int voice_overflow_tip_1 = 2131953140;
        public static int voice_overflow_tip_2 = 2131953141;
        public static int voice_mic_denied = 2131953128;
        public static int voice_overflow_tip_3 = 2131953142;
        public static int voice_mic_permission_title = 2131953133;
        public static int voice_overflow_tip_4 = 2131953143;
        public static int voice_overflow_tip_5 = 2131953144;
        public static int voice_end_confirmation_confirm = 2131953096;
        public static int voice_guest_recording_hint = 2131953124;
        public static int voice_guest_realtime_failed = 2131953123;
        public static int voice_volc_connect_failed = 2131953173;
        public static int tab_voice_title = 2131953072;
        public static int voice_transcript_empty_hint = 2131953169;
        public static int voice_mic_permission_dismiss = 2131953130;
        public static int voice_start_record = 2131953163;
        public static int voice_mic_open_failed = 2131953129;
        public static int voice_mic_permission_settings = 2131953132;
        public static int voice_guest_realtime_connected = 2131953121;
        public static int voice_reused_active_session = 2131953157;
        public static int voice_guest_realtime_connecting = 2131953122;
        public static int voice_active_record_no_local_audio = 2131953077;
        public static int voice_continue_preview_cta = 2131953093;
        public static int voice_system_interrupted = 2131953167;
        public static int voice_mini_bar_resume = 2131953135;
        public static int voice_notification_denied = 2131953139;
        public static int voice_mic_permission_message = 2131953131;
        public static int voice_guest_temporary_recording_unavailable = 2131953126;
        public static int voice_pause = 2131953146;
        public static int voice_end = 2131953094;
        public static int voice_session_completed = 2131953162;
        public static int voice_guest_temporary_recording_login_required = 2131953125;
        public static int voice_guest_login_required_toast = 2131953120;
        public static int voice_audio_quality_noisy = 2131953089;
        public static int voice_guest_login_blocked_while_recording = 2131953118;
        public static int voice_end_confirmation_cancel = 2131953095;
        public static int voice_ai_processing_authorization_agree = 2131953078;
        public static int voice_audio_quality_clear = 2131953084;
        public static int voice_ai_processing_authorization_decline = 2131953079;
        public static int voice_ai_processing_authorization_title = 2131953082;
        public static int voice_guest_login_required_hint = 2131953119;
        public static int voice_audio_quality_fit_generate = 2131953085;
        public static int voice_back_content_desc = 2131953090;
        public static int voice_audio_quality_no_voice = 2131953088;
        public static int voice_volc_reconnect_gave_up = 2131953176;
        public static int voice_audio_quality_label = 2131953086;
        public static int voice_continue_preview_60s = 2131953092;
        public static int voice_refresh_session_types = 2131953155;
        public static int voice_volc_not_configured = 2131953174;
        public static int voice_word_count_label = 2131953179;
        public static int voice_transcript_preview_tab = 2131953171;
        public static int voice_network_status_monitoring = 2131953137;
        public static int voice_ai_processing_authorization_declined_toast = 2131953080;
        public static int voice_network_status_label = 2131953136;
        public static int voice_guest_anonymous_bind_success = 2131953117;
        public static int voice_end_confirmation_message = 2131953097;
        public static int voice_vosk_model_missing = 2131953178;
        public static int voice_route_switching = 2131953159;
        public static int voice_route_switched = 2131953158;
        public static int voice_volc_realtime_unrecoverable = 2131953175;
        public static int voice_recording_too_short = 2131953154;
        public static int voice_system_resumed = 2131953168;
        public static int voice_recording_limit_confirm = 2131953149;
        public static int voice_storage_low_start_blocked = 2131953165;
        public static int voice_recording_limit_reached_title = 2131953151;
        public static int voice_ai_processing_authorization_message = 2131953081;
        public static int voice_section_transcript = 2131953161;
        public static int voice_leave_preview = 2131953127;
        public static int voice_recording_limit_reached_message = 2131953150;
        public static int voice_privacy_status_label = 2131953148;
        public static int voice_privacy_status_cloud = 2131953147;
        public static int voice_section_session_type = 2131953160;
        public static int voice_volc_reconnecting = 2131953177;
        public static int voice_mini_bar_pause = 2131953134;
        public static int voice_overflow_tip_6 = 2131953145;
        public static int generate_tool_add_prompt = 2131951885;
        public static int generate_tool_bad_record_id = 2131951886;
        public static int generate_tool_login_required = 2131951887;
        public static int generate_tool_modify_prompt = 2131951888;
        public static int generate_tool_modify_requirement = 2131951889;
        public static int generate_tool_name_infographic = 2131951890;
        public static int generate_tool_name_pdf = 2131951891;
        public static int generate_tool_name_ppt = 2131951892;
        public static int generate_tool_name_web = 2131951893;
        public static int generate_tool_option_aspect_ratio = 2131951894;
        public static int generate_tool_option_information_density = 2131951895;
        public static int generate_tool_option_selected = 2131951896;
        public static int generate_tool_pick_one = 2131951897;
        public static int generate_tool_prompt_change = 2131951898;
        public static int generate_tool_prompt_confirm = 2131951899;
        public static int generate_tool_prompt_field_title = 2131951900;
        public static int generate_tool_prompt_hint = 2131951901;
        public static int generate_tool_section_subtitle = 2131951902;
        public static int generate_tool_section_title = 2131951903;
        public static int generate_tool_skip = 2131951904;
        public static int generate_tool_sub_infographic = 2131951905;
        public static int generate_tool_sub_pdf = 2131951906;
        public static int generate_tool_sub_ppt = 2131951907;
        public static int generate_tool_sub_web = 2131951908;
        public static int generate_tool_submit_failed = 2131951909;
        public static int generate_tool_submit_now = 2131951910;
        public static int generate_tool_submitted = 2131951911;
        public static int generate_tool_template_infographic = 2131951912;
        public static int generate_tool_template_pdf = 2131951913;
        public static int generate_tool_template_ppt = 2131951914;
        public static int generate_tool_template_ppt_short = 2131951915;
        public static int generate_tool_template_preview = 2131951916;
        public static int generate_tool_template_use = 2131951917;
        public static int generate_tool_template_used = 2131951918;
        public static int generate_tool_template_web = 2131951919;
        public static int generate_tool_templates_load_failed = 2131951920;
        public static int generate_tool_templates_refresh = 2131951921;
        public static int generate_tool_templates_title = 2131951922;
    }

    public static final class layout {
        private layout() {
        }

        public static int item_transcript_segment = 2131492962;
        public static int fragment_voice = 2131492940;
        public static int activity_select_generate_tool = 2131492901;
    }

    public static final class attr {
        private attr() {
        }

        public static int waveEdgeFadeWidth = 2130773282;
        public static int waveGap = 2130773283;
        public static int waveStrokeWidth = 2130773291;
        public static int waveColor = 2130773280;
        public static int waveIdleLevel = 2130773284;
        public static int waveMinVoiceHeight = 2130773285;
        public static int waveSampleIntervalMs = 2130773289;
    }

    public static final class bool {
        private bool() {
        }

        public static int voice_end_confirmation_enabled = 2131034115;
        public static int voice_first_recording_entry_enabled = 2131034116;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int voice_mic_permission_action_bg = 2131231645;
        public static int voice_mic_permission_panel_bg = 2131231646;
        public static int bg_generate_prompt_field = 2131230926;
        public static int select_generate_icon_ppt = 2131231620;
        public static int bg_generate_tool_card_pdf = 2131230935;
        public static int select_generate_icon_infographic = 2131231619;
        public static int bg_generate_back_button = 2131230923;
        public static int ic_generate_prompt_edit = 2131231278;
        public static int voice_first_recording_primary_button = 2131231642;
        public static int voice_first_recording_card_record = 2131231638;
        public static int voice_first_recording_sample_button = 2131231643;
        public static int ic_voice_first_mic = 2131231456;
        public static int ic_voice_first_flame_sample = 2131231455;
        public static int ic_voice_first_flame_record = 2131231454;
        public static int ic_voice_first_back = 2131231453;
        public static int voice_first_recording_card_sample = 2131231639;
        public static int ic_voice_guide_expand = 2131231460;
        public static int ic_voice_guide_collapse = 2131231459;
        public static int voice_first_recording_guide_card_bg = 2131231640;
        public static int voice_first_recording_guide_icon = 2131231641;
        public static int ic_voice_first_sample = 2131231458;
        public static int ic_voice_first_play = 2131231457;
        public static int voice_preview_tip_cta_bg = 2131231648;
        public static int voice_preview_tip_bg = 2131231647;
        public static int bg_generate_prompt_change = 2131230924;
        public static int bg_generate_prompt_confirm = 2131230925;
        public static int bg_generate_prompt_panel = 2131230927;
        public static int bg_generate_skip_button = 2131230928;
        public static int bg_generate_special_badge = 2131230929;
        public static int bg_generate_submit_button = 2131230930;
        public static int bg_generate_submit_disabled = 2131230931;
        public static int bg_generate_template_preview_panel = 2131230932;
        public static int bg_generate_template_section = 2131230933;
        public static int bg_generate_tool_card_info = 2131230934;
        public static int bg_generate_tool_card_ppt = 2131230936;
        public static int bg_generate_tool_card_web = 2131230937;
        public static int bg_generate_tool_top_gradient = 2131230938;
        public static int ic_generate_arrow_right = 2131231272;
        public static int ic_generate_check_selected = 2131231273;
        public static int ic_generate_check_unselected = 2131231274;
        public static int ic_generate_magic = 2131231275;
        public static int ic_generate_option_check = 2131231276;
        public static int ic_generate_prompt_close = 2131231277;
        public static int ic_generate_prompt_refresh = 2131231279;
        public static int ic_generate_template_expand = 2131231280;
        public static int ic_generate_tool_back = 2131231281;
        public static int ic_generate_tool_info = 2131231282;
        public static int ic_generate_tool_pdf = 2131231283;
        public static int ic_generate_tool_ppt = 2131231284;
        public static int ic_generate_tool_web = 2131231285;
        public static int ic_select_generate_logo_infographic = 2131231419;
        public static int ic_select_generate_logo_ppt = 2131231420;
        public static int ic_voice_back = 2131231451;
        public static int ic_voice_chevron_back = 2131231452;
        public static int ic_voice_pause = 2131231463;
        public static int ic_voice_pause_recording = 2131231464;
        public static int ic_voice_play = 2131231465;
        public static int ic_voice_preview_spark = 2131231466;
        public static int ic_voice_stop_inner = 2131231467;
        public static int ic_voice_stop_recording = 2131231468;
        public static int select_generate_template_placeholder = 2131231621;
        public static int select_generate_template_preview_company = 2131231622;
        public static int select_generate_template_preview_iceberg = 2131231623;
        public static int select_generate_template_sample_ppt_1 = 2131231624;
        public static int select_generate_template_sample_ppt_2 = 2131231625;
        public static int select_generate_template_sample_ppt_3 = 2131231626;
        public static int select_generate_template_sample_ppt_4 = 2131231627;
        public static int voice_audio_quality_capsule = 2131231636;
        public static int voice_fab_gradient = 2131231637;
        public static int voice_intro_capsule = 2131231644;
        public static int voice_record_end_button_bg = 2131231649;
        public static int voice_record_gradient = 2131231650;
        public static int voice_record_pause_button_bg = 2131231651;
        public static int voice_record_status_card_bg = 2131231652;
        public static int voice_record_status_check = 2131231653;
        public static int voice_record_status_divider = 2131231654;
        public static int voice_record_status_dot_neutral = 2131231655;
        public static int voice_recording_glass_circle = 2131231656;
        public static int voice_recording_metric_good = 2131231657;
        public static int voice_recording_metric_privacy_protected = 2131231658;
        public static int voice_recording_metric_warning = 2131231659;
        public static int voice_segment_time_bg = 2131231660;
        public static int voice_segmented_control_bg = 2131231661;
        public static int voice_segmented_selected_bg = 2131231662;
        public static int voice_word_count_pill_bg = 2131231663;
    }

    public static final class color {
        private color() {
        }

        public static int voice_preview_tip_surface = 2131100464;
        public static int voice_frosted_glass_tint = 2131100463;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int generate_tool_toolbar_base_height = 2131165340;
        public static int generate_tool_bottom_bar_padding_bottom = 2131165339;
        public static int generate_tool_toolbar_top_padding = 2131165341;
        public static int generate_tool_bottom_bar_base_height = 2131165338;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int MiniRecordingWaveView_waveColor = 0;
        public static int MiniRecordingWaveView_waveEdgeFadeWidth = 1;
        public static int MiniRecordingWaveView_waveGap = 2;
        public static int MiniRecordingWaveView_waveIdleLevel = 3;
        public static int MiniRecordingWaveView_waveMinVoiceHeight = 4;
        public static int MiniRecordingWaveView_waveSampleIntervalMs = 5;
        public static int MiniRecordingWaveView_waveStrokeWidth = 6;
        public static int[] MiniRecordingWaveView = {2130773280, 2130773282, 2130773283, 2130773284, 2130773285,
                2130773289, 2130773291};
    }
}
