package com.ralbenex.stickers;

public final class R {

    public static final class drawable {
        private drawable() {}

        public static int ic_poisson = 2131231661;

        public static int ic_poisson_disable = 2131231662;

        public static int ic_poisson_enable = 2131231663;

        public static int ic_sticker_cancel_search = 2131231810;

        public static int ic_sticker_delete = 2131231811;

        public static int ic_sticker_search = 2131231812;

        public static int ic_sticker_search_empty = 2131231813;

        public static int ic_sticker_search_network_error = 2131231814;

        public static int ic_sticker_top_vip = 2131231815;

        public static int ic_sticker_warning = 2131231816;

    }

    public static final class raw {
        private raw() {}

        public static int load = 2131755012;

    }

    public static final class string {
        private string() {}

        public static int bg_search_bg = 2131820875;

        public static int bg_search_no_allow_hot_link = 2131820876;

        public static int ie_bg_import_album = 2131821515;

        public static int sticker_load_error = 2131822765;

        public static int sticker_num_limit = 2131822766;

        public static int sticker_num_limit_two = 2131822767;

        public static int sticker_recent_searches = 2131822768;

        public static int sticker_search = 2131822769;

        public static int sticker_search_copyright_hint = 2131822770;

        public static int sticker_search_empty_hint = 2131822771;

        public static int sticker_search_no_allow_hot_link = 2131822772;

        public static int sticker_search_retry = 2131822773;

        public static int sticker_search_source = 2131822774;

    }

}
