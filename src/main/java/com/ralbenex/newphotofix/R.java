package com.ralbenex.newphotofix;

public final class R {

    public static final class array {
        public static int color_imagefix = 2130903052;
        public static int imagefix_adjust_functions_imgs = 2130903064;
        public static int imagefix_adjust_functions_strings = 2130903065;
        public static int imagefix_crop_functions_imgs = 2130903066;
        public static int imagefix_crop_functions_strings = 2130903067;
        public static int imagefix_looks_functions_imgs = 2130903068;
        public static int imagefix_looks_functions_strings = 2130903069;
        public static int imagefix_main_functions_imgs = 2130903070;
        public static int imagefix_main_functions_strings = 2130903071;

        private array() {
        }
    }

    public static final class attr {
        public static int bubbleColor = 2130968741;
        public static int bubbleStrokeColor = 2130968742;
        public static int bubbleStrokeWidth = 2130968743;
        public static int triangleDirection = 2130970666;
        public static int triangleHeight = 2130970667;

        private attr() {
        }
    }

    public static final class color {
        public static int black_alpha30 = 2131099709;
        public static int black_alpha54 = 2131099710;
        public static int blue_58A = 2131099724;
        public static int blue_curve_color = 2131099733;
        public static int color_imagefix_aquamarine1 = 2131099780;
        public static int color_imagefix_aquamarine2 = 2131099781;
        public static int color_imagefix_aquamarine3 = 2131099782;
        public static int color_imagefix_aquamarine4 = 2131099783;
        public static int color_imagefix_aquamarine5 = 2131099784;
        public static int color_imagefix_black = 2131099785;
        public static int color_imagefix_blue1 = 2131099786;
        public static int color_imagefix_blue2 = 2131099787;
        public static int color_imagefix_blue3 = 2131099788;
        public static int color_imagefix_blue4 = 2131099789;
        public static int color_imagefix_blue5 = 2131099790;
        public static int color_imagefix_brown1 = 2131099791;
        public static int color_imagefix_brown2 = 2131099792;
        public static int color_imagefix_brown3 = 2131099793;
        public static int color_imagefix_brown4 = 2131099794;
        public static int color_imagefix_brown5 = 2131099795;
        public static int color_imagefix_coral = 2131099796;
        public static int color_imagefix_dark_blue = 2131099797;
        public static int color_imagefix_dark_green = 2131099798;
        public static int color_imagefix_deep_pink = 2131099799;
        public static int color_imagefix_golden = 2131099800;
        public static int color_imagefix_gray1 = 2131099801;
        public static int color_imagefix_gray2 = 2131099802;
        public static int color_imagefix_gray3 = 2131099803;
        public static int color_imagefix_hot_pink = 2131099804;
        public static int color_imagefix_lightPink1 = 2131099805;
        public static int color_imagefix_lightPink2 = 2131099806;
        public static int color_imagefix_lightPink3 = 2131099807;
        public static int color_imagefix_lightPink4 = 2131099808;
        public static int color_imagefix_lightPink5 = 2131099809;
        public static int color_imagefix_light_blue = 2131099810;
        public static int color_imagefix_light_green = 2131099811;
        public static int color_imagefix_light_sky = 2131099812;
        public static int color_imagefix_light_slate = 2131099813;
        public static int color_imagefix_meat = 2131099814;
        public static int color_imagefix_medium_slate = 2131099815;
        public static int color_imagefix_oliveDrab1 = 2131099816;
        public static int color_imagefix_oliveDrab2 = 2131099817;
        public static int color_imagefix_oliveDrab3 = 2131099818;
        public static int color_imagefix_oliveDrab4 = 2131099819;
        public static int color_imagefix_oliveDrab5 = 2131099820;
        public static int color_imagefix_orange_red = 2131099821;
        public static int color_imagefix_pink1 = 2131099822;
        public static int color_imagefix_pink2 = 2131099823;
        public static int color_imagefix_pink3 = 2131099824;
        public static int color_imagefix_pink4 = 2131099825;
        public static int color_imagefix_pink5 = 2131099826;
        public static int color_imagefix_plum1 = 2131099827;
        public static int color_imagefix_plum2 = 2131099828;
        public static int color_imagefix_plum3 = 2131099829;
        public static int color_imagefix_plum4 = 2131099830;
        public static int color_imagefix_plum5 = 2131099831;
        public static int color_imagefix_red = 2131099832;
        public static int color_imagefix_rosy = 2131099833;
        public static int color_imagefix_seaGreen1 = 2131099834;
        public static int color_imagefix_seaGreen2 = 2131099835;
        public static int color_imagefix_seaGreen3 = 2131099836;
        public static int color_imagefix_seaGreen4 = 2131099837;
        public static int color_imagefix_seaGreen5 = 2131099838;
        public static int color_imagefix_skyBlue1 = 2131099839;
        public static int color_imagefix_skyBlue2 = 2131099840;
        public static int color_imagefix_skyBlue3 = 2131099841;
        public static int color_imagefix_skyBlue4 = 2131099842;
        public static int color_imagefix_skyBlue5 = 2131099843;
        public static int color_imagefix_tangerine = 2131099844;
        public static int color_imagefix_tender_powder = 2131099845;
        public static int color_imagefix_thistle1 = 2131099846;
        public static int color_imagefix_thistle2 = 2131099847;
        public static int color_imagefix_thistle3 = 2131099848;
        public static int color_imagefix_thistle4 = 2131099849;
        public static int color_imagefix_thistle5 = 2131099850;
        public static int color_imagefix_white = 2131099851;
        public static int color_imagefix_yellow = 2131099852;
        public static int color_imagefix_yellow1 = 2131099853;
        public static int color_imagefix_yellow2 = 2131099854;
        public static int color_imagefix_yellow3 = 2131099855;
        public static int color_imagefix_yellow4 = 2131099856;
        public static int color_imagefix_yellow5 = 2131099857;
        public static int google_blue = 2131100005;
        public static int graft_ctl_title_list_text_color = 2131100006;
        public static int graft_ctl_title_list_text_color_sel = 2131100007;
        public static int green_curve_color = 2131100032;
        public static int hsl_blue = 2131100048;
        public static int hsl_dark_purple = 2131100049;
        public static int hsl_green = 2131100050;
        public static int hsl_light_blue = 2131100051;
        public static int hsl_orange = 2131100052;
        public static int hsl_purple = 2131100053;
        public static int hsl_red = 2131100054;
        public static int hsl_yellow = 2131100055;
        public static int red_curve_color = 2131101065;
        public static int rgb_curve_color = 2131101066;

        private color() {
        }
    }

    public static final class dimen {
        public static int tag_width = 2131166374;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_crop_iv = 2131230903;
        public static int color_imagefix_edge = 2131230970;
        public static int color_imagefix_edge_for_white = 2131230971;
        public static int graft_mask_none_bg = 2131231188;
        public static int ic_left_bottom = 2131231502;
        public static int ic_left_top = 2131231503;
        public static int ic_pe_compared = 2131231581;
        public static int ic_pe_ctl_thumb_off = 2131231605;
        public static int ic_pe_ctl_thumb_on = 2131231606;
        public static int ic_pe_undo_disabled = 2131231632;
        public static int ic_pe_undo_enabled = 2131231633;
        public static int ic_photo_question_mark = 2131231649;
        public static int ic_placeholder = 2131231659;
        public static int ic_right_bottom = 2131231779;
        public static int ic_right_top = 2131231780;
        public static int icon_black_back = 2131231898;
        public static int icon_curved = 2131231906;
        public static int icon_hide_grid = 2131231942;
        public static int icon_restore = 2131231981;
        public static int icon_swell = 2131232001;
        public static int icon_turn = 2131232006;
        public static int icon_twist = 2131232007;
        public static int icon_vip_crown_tag = 2131232018;
        public static int icon_vip_thumb = 2131232024;
        public static int ie_bg_selected = 2131232025;
        public static int imagefix_adjust_brightness = 2131232028;
        public static int imagefix_adjust_choice = 2131232029;
        public static int imagefix_adjust_contrast = 2131232030;
        public static int imagefix_adjust_grain = 2131232031;
        public static int imagefix_adjust_highlight = 2131232032;
        public static int imagefix_adjust_lasso = 2131232033;
        public static int imagefix_adjust_linear = 2131232034;
        public static int imagefix_adjust_pen = 2131232035;
        public static int imagefix_adjust_radial = 2131232036;
        public static int imagefix_adjust_reversal = 2131232037;
        public static int imagefix_adjust_saturation = 2131232038;
        public static int imagefix_adjust_shadow = 2131232039;
        public static int imagefix_adjust_sharpen = 2131232040;
        public static int imagefix_adjust_temperature = 2131232041;
        public static int imagefix_adjust_vignetting = 2131232042;
        public static int imagefix_back = 2131232043;
        public static int imagefix_bg_color = 2131232044;
        public static int imagefix_bg_color_selected = 2131232045;
        public static int imagefix_bg_import_image = 2131232046;
        public static int imagefix_bg_org_image = 2131232047;
        public static int imagefix_bg_proportion = 2131232048;
        public static int imagefix_bg_search = 2131232049;
        public static int imagefix_color_down = 2131232050;
        public static int imagefix_color_down_hide = 2131232051;
        public static int imagefix_color_up = 2131232052;
        public static int imagefix_color_up_hide = 2131232053;
        public static int imagefix_common_restore_eraser = 2131232054;
        public static int imagefix_common_restore_eraser_sel = 2131232055;
        public static int imagefix_common_restore_pen = 2131232056;
        public static int imagefix_compare = 2131232057;
        public static int imagefix_crop_11 = 2131232058;
        public static int imagefix_crop_169 = 2131232059;
        public static int imagefix_crop_32 = 2131232060;
        public static int imagefix_crop_43 = 2131232061;
        public static int imagefix_crop_54 = 2131232062;
        public static int imagefix_crop_75 = 2131232063;
        public static int imagefix_crop_face_cover = 2131232064;
        public static int imagefix_crop_face_post = 2131232065;
        public static int imagefix_crop_flip_h = 2131232066;
        public static int imagefix_crop_flip_v = 2131232067;
        public static int imagefix_crop_free = 2131232068;
        public static int imagefix_crop_ins_11 = 2131232069;
        public static int imagefix_crop_ins_por = 2131232070;
        public static int imagefix_crop_ins_story = 2131232071;
        public static int imagefix_crop_p_cover = 2131232072;
        public static int imagefix_crop_rotate = 2131232073;
        public static int imagefix_crop_tw_header = 2131232074;
        public static int imagefix_crop_tw_post = 2131232075;
        public static int imagefix_crop_youtube = 2131232076;
        public static int imagefix_focus_all = 2131232077;
        public static int imagefix_focus_all_selected = 2131232078;
        public static int imagefix_focus_bar_type = 2131232079;
        public static int imagefix_focus_bar_type_selected = 2131232080;
        public static int imagefix_focus_circle = 2131232081;
        public static int imagefix_focus_circle_selected = 2131232082;
        public static int imagefix_focus_free = 2131232083;
        public static int imagefix_focus_none = 2131232084;
        public static int imagefix_focus_none_selected = 2131232085;
        public static int imagefix_focus_square = 2131232086;
        public static int imagefix_focus_square_selected = 2131232087;
        public static int imagefix_hint_bg = 2131232088;
        public static int imagefix_light_down = 2131232089;
        public static int imagefix_light_down_hide = 2131232090;
        public static int imagefix_light_up = 2131232091;
        public static int imagefix_light_up_hide = 2131232092;
        public static int imagefix_looks_auto = 2131232093;
        public static int imagefix_looks_food = 2131232094;
        public static int imagefix_looks_high_resolution = 2131232095;
        public static int imagefix_looks_landscape = 2131232096;
        public static int imagefix_looks_night = 2131232097;
        public static int imagefix_looks_none = 2131232098;
        public static int imagefix_looks_portrait = 2131232099;
        public static int imagefix_looks_red_eyes = 2131232100;
        public static int imagefix_main_adjust = 2131232101;
        public static int imagefix_main_background = 2131232102;
        public static int imagefix_main_beautify = 2131232103;
        public static int imagefix_main_body = 2131232104;
        public static int imagefix_main_color = 2131232105;
        public static int imagefix_main_crop = 2131232106;
        public static int imagefix_main_focus = 2131232107;
        public static int imagefix_main_imageerase = 2131232108;
        public static int imagefix_main_knockout = 2131232109;
        public static int imagefix_main_light = 2131232110;
        public static int imagefix_main_liquify = 2131232111;
        public static int imagefix_main_mask = 2131232112;
        public static int imagefix_main_optimization = 2131232113;
        public static int imagefix_main_paint = 2131232114;
        public static int imagefix_main_smooth = 2131232115;
        public static int imagefix_main_stickers = 2131232116;
        public static int imagefix_main_tone = 2131232117;
        public static int imagefix_main_vignette = 2131232118;
        public static int imagefix_overlayer_right_top_vip = 2131232119;
        public static int imagefix_overlayer_tip_close = 2131232120;
        public static int imagefix_paint_color = 2131232121;
        public static int imagefix_paint_hard = 2131232122;
        public static int imagefix_paint_size = 2131232123;
        public static int imagefix_paint_transparent = 2131232124;
        public static int imagefix_redo = 2131232125;
        public static int imagefix_reset = 2131232126;
        public static int imagefix_reset1 = 2131232127;
        public static int imagefix_right_top_vip = 2131232128;
        public static int imagefix_share = 2131232129;
        public static int imagefix_smooth_sharp = 2131232130;
        public static int imagefix_smooth_sharp_hide = 2131232131;
        public static int imagefix_smooth_soft = 2131232132;
        public static int imagefix_smooth_soft_hide = 2131232133;
        public static int imagefix_tone_blue = 2131232134;
        public static int imagefix_tone_blue_on = 2131232135;
        public static int imagefix_tone_delete = 2131232136;
        public static int imagefix_tone_green = 2131232137;
        public static int imagefix_tone_green_on = 2131232138;
        public static int imagefix_tone_overall_off = 2131232139;
        public static int imagefix_tone_overall_on = 2131232140;
        public static int imagefix_tone_panel_off = 2131232141;
        public static int imagefix_tone_panel_on = 2131232142;
        public static int imagefix_tone_red = 2131232143;
        public static int imagefix_tone_red_on = 2131232144;
        public static int imagefix_tone_reset = 2131232145;
        public static int imagefix_undo = 2131232146;
        public static int imagefix_vignette_color_picker = 2131232147;
        public static int imagefix_vignette_palette = 2131232148;
        public static int mask_eraser = 2131232198;
        public static int mask_none = 2131232199;
        public static int seekbar_imagefix_thumb_blue = 2131232366;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_container = 2131296366;
        public static int aspect_ratio_list = 2131296424;
        public static int cl_crop_container = 2131296579;
        public static int cl_root = 2131296582;
        public static int crop_ctl_bg = 2131296638;
        public static int cv_bottom_function = 2131296701;
        public static int cv_top_function = 2131296702;
        public static int image_gl_surface_view = 2131296927;
        public static int imagefix_hint_tv = 2131296929;
        public static int pfv = 2131297284;
        public static int rotate_scale_bar = 2131297373;

        private id() {
        }
    }

    public static final class layout {
        public static int fragment_new_image_fix = 2131493013;
        public static int layout_imagefix_crop_new = 2131493111;

        private layout() {
        }
    }

    public static final class string {
        public static int imagefix_adjust_all = 2131821517;
        public static int imagefix_adjust_blacks = 2131821518;
        public static int imagefix_adjust_brightness = 2131821519;
        public static int imagefix_adjust_choice = 2131821520;
        public static int imagefix_adjust_color = 2131821521;
        public static int imagefix_adjust_contrast = 2131821522;
        public static int imagefix_adjust_effect = 2131821523;
        public static int imagefix_adjust_eraser = 2131821524;
        public static int imagefix_adjust_exposure = 2131821525;
        public static int imagefix_adjust_food = 2131821526;
        public static int imagefix_adjust_grain = 2131821527;
        public static int imagefix_adjust_guide = 2131821528;
        public static int imagefix_adjust_highlight = 2131821529;
        public static int imagefix_adjust_hsl = 2131821530;
        public static int imagefix_adjust_hsl_saturation = 2131821531;
        public static int imagefix_adjust_hue = 2131821532;
        public static int imagefix_adjust_landscape = 2131821533;
        public static int imagefix_adjust_lasso = 2131821534;
        public static int imagefix_adjust_light = 2131821535;
        public static int imagefix_adjust_lightness = 2131821536;
        public static int imagefix_adjust_linear = 2131821537;
        public static int imagefix_adjust_localized_adjustment = 2131821538;
        public static int imagefix_adjust_part = 2131821539;
        public static int imagefix_adjust_pen = 2131821540;
        public static int imagefix_adjust_portrait = 2131821541;
        public static int imagefix_adjust_presets = 2131821542;
        public static int imagefix_adjust_radial = 2131821543;
        public static int imagefix_adjust_retry_dialog_content = 2131821544;
        public static int imagefix_adjust_reversal = 2131821545;
        public static int imagefix_adjust_saturation = 2131821546;
        public static int imagefix_adjust_select = 2131821547;
        public static int imagefix_adjust_shadows = 2131821548;
        public static int imagefix_adjust_sharpen = 2131821549;
        public static int imagefix_adjust_temperature = 2131821550;
        public static int imagefix_adjust_tip = 2131821551;
        public static int imagefix_adjust_tip_detece_empty = 2131821552;
        public static int imagefix_adjust_toning = 2131821553;
        public static int imagefix_adjust_vibrance = 2131821554;
        public static int imagefix_adjust_vignetting = 2131821555;
        public static int imagefix_adjust_warmth = 2131821556;
        public static int imagefix_adjust_whites = 2131821557;
        public static int imagefix_bg_color = 2131821558;
        public static int imagefix_bg_import_image = 2131821559;
        public static int imagefix_bg_org_image = 2131821560;
        public static int imagefix_bg_proportion = 2131821561;
        public static int imagefix_color_down = 2131821562;
        public static int imagefix_color_up = 2131821563;
        public static int imagefix_common_pen = 2131821564;
        public static int imagefix_crop_11 = 2131821565;
        public static int imagefix_crop_169 = 2131821566;
        public static int imagefix_crop_32 = 2131821567;
        public static int imagefix_crop_43 = 2131821568;
        public static int imagefix_crop_54 = 2131821569;
        public static int imagefix_crop_75 = 2131821570;
        public static int imagefix_crop_face_cover = 2131821571;
        public static int imagefix_crop_face_post = 2131821572;
        public static int imagefix_crop_flip_h = 2131821573;
        public static int imagefix_crop_flip_v = 2131821574;
        public static int imagefix_crop_free = 2131821575;
        public static int imagefix_crop_ins_11 = 2131821576;
        public static int imagefix_crop_ins_por = 2131821577;
        public static int imagefix_crop_ins_story = 2131821578;
        public static int imagefix_crop_p_cover = 2131821579;
        public static int imagefix_crop_rotate = 2131821580;
        public static int imagefix_crop_tw_header = 2131821581;
        public static int imagefix_crop_tw_post = 2131821582;
        public static int imagefix_crop_youtube = 2131821583;
        public static int imagefix_drawing_focus_hint = 2131821584;
        public static int imagefix_drawing_hint = 2131821585;
        public static int imagefix_drawing_liquify_hint = 2131821586;
        public static int imagefix_focus_all = 2131821587;
        public static int imagefix_focus_auto = 2131821588;
        public static int imagefix_focus_bar_type = 2131821589;
        public static int imagefix_focus_circle = 2131821590;
        public static int imagefix_focus_free = 2131821591;
        public static int imagefix_focus_square = 2131821592;
        public static int imagefix_light_down = 2131821593;
        public static int imagefix_light_up = 2131821594;
        public static int imagefix_liquify_angle = 2131821595;
        public static int imagefix_liquify_curved = 2131821596;
        public static int imagefix_liquify_curved_twist_hint = 2131821597;
        public static int imagefix_liquify_restore = 2131821598;
        public static int imagefix_liquify_restore_disabled_hint = 2131821599;
        public static int imagefix_liquify_restore_enabled_hint = 2131821600;
        public static int imagefix_liquify_swell = 2131821601;
        public static int imagefix_liquify_swell_hint = 2131821602;
        public static int imagefix_liquify_turn = 2131821603;
        public static int imagefix_liquify_turn_hint = 2131821604;
        public static int imagefix_liquify_twist = 2131821605;
        public static int imagefix_looks_auto = 2131821606;
        public static int imagefix_looks_food = 2131821607;
        public static int imagefix_looks_high_resolution = 2131821608;
        public static int imagefix_looks_landscape = 2131821609;
        public static int imagefix_looks_night = 2131821610;
        public static int imagefix_looks_none = 2131821611;
        public static int imagefix_looks_portrait = 2131821612;
        public static int imagefix_looks_red_eyes = 2131821613;
        public static int imagefix_main_adjust = 2131821614;
        public static int imagefix_main_background = 2131821615;
        public static int imagefix_main_beautify = 2131821616;
        public static int imagefix_main_body = 2131821617;
        public static int imagefix_main_color = 2131821618;
        public static int imagefix_main_crop = 2131821619;
        public static int imagefix_main_curve = 2131821620;
        public static int imagefix_main_focus = 2131821621;
        public static int imagefix_main_imageerase = 2131821622;
        public static int imagefix_main_knockout = 2131821623;
        public static int imagefix_main_light = 2131821624;
        public static int imagefix_main_liquify = 2131821625;
        public static int imagefix_main_mask = 2131821626;
        public static int imagefix_main_optimization = 2131821627;
        public static int imagefix_main_paint = 2131821628;
        public static int imagefix_main_smooth = 2131821629;
        public static int imagefix_main_stickers = 2131821630;
        public static int imagefix_main_vignette = 2131821631;
        public static int imagefix_normal_hardness = 2131821632;
        public static int imagefix_normal_size = 2131821633;
        public static int imagefix_normal_strength = 2131821634;
        public static int imagefix_overlay_network_error = 2131821635;
        public static int imagefix_overlay_none = 2131821636;
        public static int imagefix_overlay_tip = 2131821637;
        public static int imagefix_pain_color = 2131821638;
        public static int imagefix_pain_hard = 2131821639;
        public static int imagefix_pain_size = 2131821640;
        public static int imagefix_pain_transparent = 2131821641;
        public static int imagefix_smooth_sharp = 2131821642;
        public static int imagefix_smooth_soft = 2131821643;
        public static int imagefix_vignette_feather = 2131821644;
        public static int imagefix_vignette_radius = 2131821645;

        private string() {
        }
    }

    public static final class style {
        public static int effectsItemImgStyle = 2131887677;
        public static int indicator_seek_bar_style = 2131887680;

        private style() {
        }
    }

    public static final class styleable {
        public static int BubbleView_bubbleColor = 0;
        public static int BubbleView_bubbleStrokeColor = 1;
        public static int BubbleView_bubbleStrokeWidth = 2;
        public static int BubbleView_triangleDirection = 3;
        public static int BubbleView_triangleHeight = 4;
        public static int[] BubbleView = {2130968741, 2130968742, 2130968743, 2130970666, 2130970667};

        private styleable() {
        }
    }
}
