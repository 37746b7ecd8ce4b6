package com.bean.client.core.engine;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int bg_recording_lock_card_paused = 2131231031;
        public static int ic_engine_recording_notification = 2131231217;
        public static int ic_recording_lock_pause = 2131231396;
        public static int ic_recording_lock_play = 2131231397;
        public static int ic_recording_lock_wave = 2131231398;
        public static int recording_lock_logo = 2131231610;
    }

    public static final class id {
        private id() {}

        public static int recording_lock_action = 2131297471;
        public static int recording_lock_card = 2131297472;
        public static int recording_lock_paused_action = 2131297473;
        public static int recording_lock_paused_card = 2131297474;
        public static int recording_lock_paused_root = 2131297475;
        public static int recording_lock_paused_time = 2131297476;
        public static int recording_lock_root = 2131297477;
        public static int recording_lock_timer = 2131297478;
        public static int recording_lock_wave = 2131297479;
    }

    public static final class layout {
        private layout() {}

        public static int notification_recording_lock_active = 2131493018;
        public static int notification_recording_lock_paused = 2131493019;
    }

    public static final class string {
        private string() {}

        public static int recording_fg_channel_desc = 2131952947;
        public static int recording_fg_channel_name = 2131952948;
        public static int recording_fg_text_paused = 2131952949;
        public static int recording_fg_text_recording = 2131952950;
        public static int recording_fg_title_paused = 2131952951;
        public static int recording_fg_title_recording = 2131952952;
        public static int recording_limit_channel_desc = 2131952953;
        public static int recording_limit_channel_name = 2131952954;
        public static int recording_limit_notification_title = 2131952955;
        public static int recording_lock_logo = 2131952956;
        public static int recording_lock_pause = 2131952957;
        public static int recording_lock_resume = 2131952958;
        public static int recording_lock_wave = 2131952959;
        public static int recording_pause_audio_interruption_message = 2131952960;
        public static int recording_pause_channel_desc = 2131952961;
        public static int recording_pause_channel_name = 2131952962;
        public static int recording_pause_notification_title = 2131952963;
        public static int recording_pause_route_change_message = 2131952964;
        public static int recording_pause_route_change_message_with_reason = 2131952965;
    }
}
