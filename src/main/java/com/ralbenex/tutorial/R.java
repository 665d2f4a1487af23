package com.ralbenex.tutorial;

public final class R {

    public static final class color {
        private color() {}

        public static int tutorial_background = 2131101106;

        public static int tutorial_black = 2131101107;

        public static int tutorial_black_background = 2131101108;

        public static int tutorial_blue = 2131101109;

        public static int tutorial_hint = 2131101110;

        public static int tutorial_history_color = 2131101111;

        public static int tutorial_search_background = 2131101112;

        public static int tutorial_transparent = 2131101113;

        public static int tutorial_white = 2131101114;

    }

    public static final class drawable {
        private drawable() {}

        public static int ic_back_black_mode = 2131231216;

        public static int ic_result_null = 2131231777;

        public static int ic_search_clear = 2131231787;

        public static int ic_search_tip = 2131231788;

        public static int ic_tutorial_back = 2131231831;

        public static int ic_tutorial_delete = 2131231832;

        public static int ic_tutorial_down = 2131231833;

        public static int ic_tutorial_feedback = 2131231834;

        public static int ic_tutorial_up = 2131231836;

    }

    public static final class string {
        private string() {}

        public static int label_cancel = 2131821685;

        public static int label_last_update = 2131821755;

        public static int label_loading = 2131821757;

        public static int label_refresh_now = 2131821822;

        public static int label_refresh_to = 2131821823;

        public static int label_search = 2131821826;

        public static int label_search_null = 2131821827;

        public static int label_search_recent = 2131821828;

        public static int label_start_now = 2131821833;

        public static int label_tutorial = 2131821838;

    }

}
