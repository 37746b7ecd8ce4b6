package com.bean.client.shell;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static int shell_detail_top_back_margin_start = 2131165994;
        public static int shell_load_failure_subtitle_margin_top = 2131165995;
        public static int shell_load_failure_subtitle_text_size = 2131165996;
        public static int shell_load_failure_title_text_size = 2131165997;

        private dimen() {
        }
    }

    public static final class color {
        public static int shell_load_failure_subtitle = 2131100450;
        public static int shell_load_failure_title = 2131100451;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_shell_favorite_button = 2131231059;
        public static int bg_shell_liquid_search_button = 2131231060;
        public static int bg_shell_liquid_search_panel = 2131231061;
        public static int bg_shell_liquid_search_scrim = 2131231062;
        public static int bg_shell_liquid_voice_transcript = 2131231063;
        public static int ic_shell_back = 2131231430;
        public static int ic_shell_dialog_close = 2131231431;
        public static int ic_shell_empty_document = 2131231432;
        public static int ic_shell_favorite = 2131231433;
        public static int ic_shell_favorite_selected = 2131231434;
        public static int ic_shell_homepage_action_arrow = 2131231435;
        public static int ic_shell_liquid_mic = 2131231436;
        public static int ic_shell_liquid_search = 2131231437;
        public static int ic_shell_liquid_voice_tail = 2131231438;
        public static int ic_shell_top_delete = 2131231439;

        private drawable() {
        }
    }

    public static final class id {
        public static int bean_app_edit_dialog_close = 2131296437;
        public static int bean_list_bottom_spacing_decoration = 2131296438;

        private id() {
        }
    }
}
