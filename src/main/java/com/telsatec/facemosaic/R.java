package com.telsatec.facemosaic;

public final class R {
    public static final class anim {
        public static int fm_fade_in_anim = 2130772013;

        public static int fm_fade_out_anim = 2130772014;

        public static int fm_slide_h_in_anim = 2130772015;

        private anim() {
        }
    }

    public static final class drawable {
        public static int mild_blur_example_1 = 2131232245;

        public static int mild_blur_example_2 = 2131232246;

        public static int mild_blur_example_3 = 2131232247;

        public static int severe_blur_example_1 = 2131232369;

        public static int severe_blur_example_2 = 2131232370;

        public static int severe_blur_example_3 = 2131232371;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int fm_icon_question_mark = 2131623937;

        public static int fm_subscribe_bg = 2131623938;

        public static int mild_blur_correct_example = 2131623991;

        public static int mild_blur_error_examples_1 = 2131623992;

        public static int mild_blur_error_examples_2 = 2131623993;

        public static int mild_blur_error_examples_3 = 2131623994;

        public static int severe_blur_guide_1 = 2131624003;

        private mipmap() {
        }
    }

    public static final class string {
        public static int fc_face_colorize_desc = 2131821170;

        public static int fc_face_colorize_fix = 2131821171;

        public static int fc_fix_after = 2131821172;

        public static int fc_fix_before = 2131821173;

        public static int fm_backend_download = 2131821332;

        public static int fm_blur_mild = 2131821333;

        public static int fm_blur_mild_desc = 2131821334;

        public static int fm_blur_severe = 2131821335;

        public static int fm_blur_severe_desc = 2131821336;

        public static int fm_download_now = 2131821338;

        public static int fm_downloading = 2131821339;

        public static int fm_error_image_desc_1 = 2131821340;

        public static int fm_error_image_desc_2 = 2131821341;

        public static int fm_error_image_desc_3 = 2131821342;

        public static int fm_got_it = 2131821343;

        public static int fm_installed_tip = 2131821346;

        public static int fm_request_content = 2131821351;

        public static int fm_select_image = 2131821352;

        public static int fm_select_image_tip_1 = 2131821353;

        public static int fm_select_image_tip_2 = 2131821354;

        public static int fm_subscription_tip = 2131821355;

        public static int fm_subscription_tip_2 = 2131821356;

        public static int fm_try_these = 2131821357;

        private string() {
        }
    }
}
