package com.ralbenex.beautycamera;

public final class R {

    public static final class anim {
        public static int bc_fade_in = 2130771987;
        public static int bc_fade_out = 2130771988;
        public static int bc_slide_in_left = 2130771989;
        public static int bc_slide_in_right = 2130771990;
        public static int bc_slide_out_left = 2130771991;
        public static int bc_slide_out_right = 2130771992;

        private anim() {
        }
    }

    public static final class array {
        public static int camera_entries = 2130903051;

        private array() {
        }
    }

    public static final class attr {
        public static int customTrack = 2130969121;
        public static int itv_indicator_color = 2130969528;
        public static int itv_indicator_entries = 2130969529;
        public static int itv_indicator_height = 2130969530;
        public static int itv_indicator_padding = 2130969531;
        public static int itv_indicator_text_select_color = 2130969532;
        public static int itv_indicator_text_select_style = 2130969533;
        public static int itv_indicator_text_select_text_size = 2130969534;
        public static int itv_indicator_text_spacing = 2130969535;
        public static int itv_indicator_text_unselect_color = 2130969536;
        public static int itv_indicator_text_unselect_style = 2130969537;
        public static int itv_indicator_text_unselect_text_size = 2130969538;
        public static int itv_indicator_width = 2130969539;
        public static int thumbHeight = 2130970524;
        public static int thumbWidth = 2130970536;

        private attr() {
        }
    }

    public static final class color {
        public static int bc_main_color = 2131099701;
        public static int filter_bg_color = 2131099997;
        public static int jiugongge_color = 2131100071;
        public static int main_select_color = 2131100745;
        public static int mode_selector_color = 2131100913;

        private color() {
        }
    }

    public static final class drawable {
        public static int beauty_thumb = 2131230898;
        public static int beauty_track = 2131230899;
        public static int bg_mode = 2131230919;
        public static int ic_aspect_ratio_1_1 = 2131231212;
        public static int ic_aspect_ratio_3_4 = 2131231213;
        public static int ic_aspect_ratio_9_16 = 2131231214;
        public static int ic_aspect_ratio_all = 2131231215;
        public static int ic_back_controller = 2131231217;
        public static int ic_bc_back = 2131231246;
        public static int ic_bc_compare = 2131231247;
        public static int ic_bc_compare_two = 2131231248;
        public static int ic_bc_cross = 2131231249;
        public static int ic_bc_download = 2131231250;
        public static int ic_bc_hd = 2131231251;
        public static int ic_bc_precise = 2131231252;
        public static int ic_bc_remove_watermark = 2131231253;
        public static int ic_bc_reset = 2131231254;
        public static int ic_bc_setting = 2131231255;
        public static int ic_bc_share = 2131231256;
        public static int ic_bc_tack = 2131231257;
        public static int ic_bc_tack_photo_vip = 2131231258;
        public static int ic_bc_toggle = 2131231259;
        public static int ic_bc_watermark = 2131231260;
        public static int ic_delay_10s = 2131231336;
        public static int ic_delay_3s = 2131231337;
        public static int ic_delay_off = 2131231338;
        public static int ic_flash_auto = 2131231408;
        public static int ic_flash_off = 2131231409;
        public static int ic_flash_on = 2131231410;
        public static int ic_jiugongge = 2131231487;
        public static int ic_lens_1 = 2131231505;
        public static int ic_lens_1x = 2131231506;
        public static int ic_lens_2 = 2131231507;
        public static int ic_lens_3 = 2131231508;
        public static int ic_lens_4 = 2131231509;
        public static int ic_lens_5 = 2131231510;
        public static int icon_moon = 2131231968;
        public static int icon_sun = 2131232000;
        public static int icon_tag_vip = 2131232005;
        public static int point_selector = 2131232351;
        public static int thumb_check = 2131232384;
        public static int thumb_uncheck = 2131232385;

        private drawable() {
        }
    }

    public static final class id {
        public static int aspect_ratio = 2131296418;
        public static int aspect_ratio_1_1 = 2131296419;
        public static int aspect_ratio_3_4 = 2131296420;
        public static int aspect_ratio_9_16 = 2131296421;
        public static int aspect_ratio_all = 2131296422;
        public static int aspect_ratio_mode = 2131296425;
        public static int beautyCameraView = 2131296469;
        public static int beauty_intensity = 2131296470;
        public static int beauty_switch = 2131296471;
        public static int bg_view = 2131296480;
        public static int cameraSelectorList = 2131296550;
        public static int controller_bg = 2131296627;
        public static int controller_end = 2131296628;
        public static int controller_layout = 2131296630;
        public static int controller_start = 2131296632;
        public static int delay_0ff = 2131296712;
        public static int delay_10s = 2131296713;
        public static int delay_3s = 2131296714;
        public static int delay_mode = 2131296715;
        public static int delay_off = 2131296716;
        public static int download = 2131296748;
        public static int end = 2131296785;
        public static int face_filter_view = 2131296809;
        public static int flash_auto = 2131296837;
        public static int flash_mode = 2131296838;
        public static int flash_off = 2131296839;
        public static int flash_on = 2131296840;
        public static int image = 2131296920;
        public static int include_aspect_ratio = 2131296935;
        public static int include_beauty = 2131296936;
        public static int include_beauty_stub = 2131296937;
        public static int include_delay = 2131296938;
        public static int include_filter = 2131296939;
        public static int include_filter_stub = 2131296940;
        public static int include_flash = 2131296941;
        public static int item = 2131296965;
        public static int iv_back = 2131296976;
        public static int iv_back_controller = 2131296977;
        public static int iv_compare = 2131296983;
        public static int iv_compared = 2131296984;
        public static int iv_hd = 2131296998;
        public static int iv_jiugongge = 2131297007;
        public static int iv_remove_watermark = 2131297019;
        public static int iv_toggle = 2131297030;
        public static int line = 2131297057;
        public static int mode_selector = 2131297163;
        public static int motionLayout = 2131297171;
        public static int point = 2131297293;
        public static int preview_view = 2131297307;
        public static int rv_beautify_classification = 2131297378;
        public static int rv_beautify_face_inner_functions = 2131297379;
        public static int sc_filter = 2131297408;
        public static int setting_bg = 2131297436;
        public static int start = 2131297505;
        public static int stv_back = 2131297520;
        public static int stv_beauty = 2131297521;
        public static int stv_filter = 2131297527;
        public static int stv_reset = 2131297538;
        public static int stv_setting = 2131297541;
        public static int subtitle = 2131297557;
        public static int superView = 2131297559;
        public static int switch_hd = 2131297565;
        public static int switch_remove_watermark = 2131297567;
        public static int tag = 2131297572;
        public static int title = 2131297648;
        public static int tv_beauty = 2131297696;
        public static int tv_hd = 2131297725;
        public static int tv_remove_watermark = 2131297769;
        public static int tv_take = 2131297793;

        private id() {
        }
    }

    public static final class layout {
        public static int fragment_beauty_camera = 2131493002;
        public static int fragment_photo_result = 2131493019;
        public static int fragment_result_setting = 2131493021;
        public static int item_camera_selector = 2131493057;
        public static int item_face_beauty = 2131493061;
        public static int item_filter_classification = 2131493066;
        public static int layout_aspect_ratio = 2131493105;
        public static int layout_beauty = 2131493106;
        public static int layout_delay = 2131493108;
        public static int layout_filter = 2131493109;
        public static int layout_flash_mode = 2131493110;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_bc_beauty = 2131623968;
        public static int ic_bc_filter = 2131623969;
        public static int ic_bc_tack_photo = 2131623970;

        private mipmap() {
        }
    }

    public static final class string {
        public static int bc_auto_save = 2131820831;
        public static int bc_beauty = 2131820832;
        public static int bc_filter = 2131820833;
        public static int bc_flash_auto = 2131820834;
        public static int bc_flash_off = 2131820835;
        public static int bc_flash_on = 2131820836;
        public static int bc_flash_torch = 2131820837;
        public static int bc_general_settings = 2131820838;
        public static int bc_hd_save = 2131820839;
        public static int bc_photo = 2131820840;
        public static int bc_precise = 2131820841;
        public static int bc_remove_watermark = 2131820842;
        public static int bc_repeat_track_photo = 2131820843;
        public static int bc_reset = 2131820844;
        public static int bc_setting = 2131820845;
        public static int bc_skin = 2131820846;
        public static int bc_timer_10second = 2131820847;
        public static int bc_timer_3second = 2131820848;
        public static int bc_timer_off = 2131820849;
        public static int bc_video = 2131820850;

        private string() {
        }
    }

    public static final class styleable {
        public static int[] CustomSwitchView = {2130969121, 2130970524, 2130970536};
        public static int CustomSwitchView_customTrack = 0;
        public static int CustomSwitchView_thumbHeight = 1;
        public static int CustomSwitchView_thumbWidth = 2;
        public static int[] IndicatorTextView = {2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539};
        public static int IndicatorTextView_itv_indicator_color = 0;
        public static int IndicatorTextView_itv_indicator_entries = 1;
        public static int IndicatorTextView_itv_indicator_height = 2;
        public static int IndicatorTextView_itv_indicator_padding = 3;
        public static int IndicatorTextView_itv_indicator_text_select_color = 4;
        public static int IndicatorTextView_itv_indicator_text_select_style = 5;
        public static int IndicatorTextView_itv_indicator_text_select_text_size = 6;
        public static int IndicatorTextView_itv_indicator_text_spacing = 7;
        public static int IndicatorTextView_itv_indicator_text_unselect_color = 8;
        public static int IndicatorTextView_itv_indicator_text_unselect_style = 9;
        public static int IndicatorTextView_itv_indicator_text_unselect_text_size = 10;
        public static int IndicatorTextView_itv_indicator_width = 11;

        private styleable() {
        }
    }

    public static final class xml {
        public static int fragment_beauty_camera_scene = 2132082690;
        public static int layout_aspect_ratio_screen = 2132082691;
        public static int layout_delay_scene = 2132082692;
        public static int layout_flash_mode_scene = 2132082693;

        private xml() {
        }
    }
}
