package com.ralbenex.photorecover;

public final class R {
    public static final class drawable {
        public static int black_left_back = 2131230939;
        public static int icon_center_thumb = 2131231900;
        public static int icon_image_enlargement = 2131231943;
        public static int icon_left_thumb = 2131231947;
        public static int icon_right_thumb = 2131231982;
        public static int icon_upgrade_resolution = 2131232014;
        public static int rnlarge_guidance = 2131232355;
        public static int share = 2131232374;
        public static int sub_layout_bg = 2131232377;
        public static int sub_layout_bg_landscape = 2131232378;

        private drawable() {}
    }

    public static final class id {
        public static int ad_container = 2131296366;
        public static int bottom_container = 2131296493;
        public static int head = 2131296888;
        public static int iv_back_old_photos = 2131296978;
        public static int iv_save_old_photos = 2131297023;
        public static int line_gray = 2131297060;
        public static int prv_old_photo_recover = 2131297317;
        public static int prv_resolution_enhance = 2131297318;
        public static int status_layout = 2131297517;
        public static int title = 2131297648;

        private id() {}
    }

    public static final class layout {
        public static int fragment_old_photo_recover = 2131493014;
        public static int fragment_resolution_enhance = 2131493020;
        public static int include_old_photo_recover_head = 2131493046;
        public static int include_resolution_enhance_head = 2131493049;

        private layout() {}
    }

    public static final class mipmap {
        public static int recover_left_direction = 2131623996;
        public static int recover_right_direction = 2131623997;

        private mipmap() {}
    }

    public static final class string {
        public static int black_white_color = 2131820878;
        public static int definition_subscription_tip = 2131821025;
        public static int definition_switch_tip = 2131821026;
        public static int fix_fail = 2131821328;
        public static int label_after_treatment = 2131821666;
        public static int label_before_treatment = 2131821675;
        public static int label_continue_after_compressing = 2131821702;
        public static int label_picture_size_confirm = 2131821794;
        public static int label_picture_too_large = 2131821795;
        public static int label_picture_too_small = 2131821796;
        public static int no_free_frequency = 2131822321;
        public static int reselect = 2131822518;
        public static int resolution_enhance_continue = 2131822532;
        public static int resolution_enhance_not_tip = 2131822533;
        public static int resolution_enhance_tip1 = 2131822534;
        public static int resolution_enhance_tip2 = 2131822535;
        public static int resolution_guide = 2131822536;

        private string() {}
    }
}
