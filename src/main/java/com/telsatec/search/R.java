package com.telsatec.search;

public final class R {
    public static final class dimen {
        private dimen() {
        }

        public static int search_function_item_space = 2131166354;
        public static int search_function_item_width = 2131166355;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int search_scene_filter = 2131232363;
        public static int search_special_effects = 2131232364;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int icon_search_ai_extension = 2131623978;
        public static int icon_search_ai_hair = 2131623979;
        public static int icon_search_ai_painting = 2131623980;
        public static int icon_search_beauty_camera = 2131623981;
        public static int icon_search_bw_colorization = 2131623982;
        public static int icon_search_delete = 2131623983;
        public static int icon_search_empty_layout = 2131623984;
        public static int icon_search_face_mosaic = 2131623985;
        public static int icon_search_image_enlargement = 2131623986;
        public static int icon_search_photo_enhancer = 2131623987;
        public static int icon_search_puzzle = 2131623988;
        public static int icon_search_video_erasure = 2131623989;
    }

    public static final class string {
        private string() {
        }

        public static int down_to_search = 2131821095;
        public static int search_collapse = 2131822602;
        public static int search_expand = 2131822603;
        public static int search_function = 2131822604;
        public static int search_hint = 2131822605;
        public static int search_hot_adjust_color = 2131822606;
        public static int search_hot_body_refinement = 2131822607;
        public static int search_hot_crop = 2131822608;
        public static int search_hot_eliminate_stains = 2131822609;
        public static int search_hot_facial_beauty = 2131822610;
        public static int search_hot_filters = 2131822611;
        public static int search_hot_repair = 2131822612;
        public static int search_hot_replace_background = 2131822613;
        public static int search_hot_search = 2131822614;
        public static int search_material = 2131822615;
        public static int search_no_result = 2131822617;
        public static int search_recent = 2131822618;
        public static int search_view_all = 2131822619;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_TelsaTecSearch = 2131886998;
    }

    public static final class transition {
        private transition() {
        }

        public static int search_transition = 2132017152;
    }
}
