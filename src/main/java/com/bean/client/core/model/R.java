package com.bean.client.core.model;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int home_badge_blue = 2131231141;
        public static int home_badge_failed = 2131231142;
        public static int home_badge_unread_dot = 2131231143;
        public static int home_card_bg = 2131231147;
    }

    public static final class string {
        private string() {}

        public static int network_error_connect = 2131952525;
        public static int network_error_dns = 2131952526;
        public static int network_error_generic = 2131952527;
        public static int network_error_recording_processing = 2131952528;
        public static int network_error_ssl = 2131952529;
        public static int network_error_timeout = 2131952530;
        public static int network_error_unreachable = 2131952531;
        public static int voice_audio_finalize_failed = 2131953083;
        public static int voice_storage_low_wav_blocked = 2131953166;
        public static int voice_upload_failed = 2131953172;
    }
}
