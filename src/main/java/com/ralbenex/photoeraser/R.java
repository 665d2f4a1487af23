package com.ralbenex.photoeraser;

public final class R {

    public static final class id {
        public static int ad_container = 2131296366;

        public static int align_center = 2131296387;

        public static int align_left = 2131296388;

        public static int align_right = 2131296389;

        public static int animateGroup = 2131296407;

        public static int aspect_ratio_list = 2131296424;

        public static int barrier = 2131296467;

        public static int bg_view = 2131296480;

        public static int bottom_container = 2131296493;

        public static int centerSlider = 2131296561;

        public static int composeView = 2131296604;

        public static int controller_ad = 2131296626;

        public static int controller_head = 2131296629;

        public static int controller_layout = 2131296630;

        public static int controller_list = 2131296631;

        public static int crop_ctl_bg = 2131296638;

        public static int ctl_blur = 2131296641;

        public static int ctl_blur_stub = 2131296642;

        public static int ctl_clone = 2131296643;

        public static int ctl_clone_stub = 2131296644;

        public static int ctl_compose = 2131296645;

        public static int ctl_compose_stub = 2131296646;

        public static int ctl_crop = 2131296647;

        public static int ctl_crop_stub = 2131296648;

        public static int ctl_delete_object_new = 2131296649;

        public static int ctl_delete_object_new_stub = 2131296650;

        public static int ctl_delete_text = 2131296651;

        public static int ctl_delete_text_stub = 2131296652;

        public static int ctl_effect = 2131296653;

        public static int ctl_effect_stub = 2131296654;

        public static int ctl_face_filter = 2131296659;

        public static int ctl_face_filter_stub = 2131296660;

        public static int ctl_mosaic = 2131296667;

        public static int ctl_mosaic_stub = 2131296668;

        public static int ctl_patch = 2131296673;

        public static int ctl_patch_stub = 2131296674;

        public static int ctl_quick_delete = 2131296677;

        public static int ctl_quick_delete_stub = 2131296678;

        public static int ctl_restore = 2131296679;

        public static int ctl_restore_stub = 2131296680;

        public static int ctl_scene_filter = 2131296681;

        public static int ctl_scene_filter_stub = 2131296682;

        public static int detection = 2131296728;

        public static int effect_list = 2131296778;

        public static int effect_switch = 2131296779;

        public static int erase = 2131296791;

        public static int face_filter_view = 2131296809;

        public static int filter_empty_icon = 2131296818;

        public static int filter_image = 2131296819;

        public static int filter_list = 2131296820;

        public static int filter_name = 2131296821;

        public static int filter_selected_icon = 2131296822;

        public static int filter_selected_no_bar_icon = 2131296823;

        public static int go = 2131296863;

        public static int head = 2131296888;

        public static int item_bg = 2131296966;

        public static int item_view = 2131296970;

        public static int iv_back = 2131296976;

        public static int iv_cancel = 2131296979;

        public static int iv_compared = 2131296984;

        public static int iv_ctl_compared = 2131296986;

        public static int iv_ctl_redo = 2131296987;

        public static int iv_ctl_undo = 2131296988;

        public static int iv_go = 2131296997;

        public static int iv_question_mark = 2131297017;

        public static int iv_redo = 2131297018;

        public static int iv_reset = 2131297020;

        public static int iv_save = 2131297022;

        public static int iv_submit = 2131297027;

        public static int iv_undo = 2131297031;

        public static int lasso = 2131297041;

        public static int left_seekbar = 2131297053;

        public static int line = 2131297057;

        public static int mask = 2131297123;

        public static int mirror_diagonal = 2131297158;

        public static int mirror_horizontal = 2131297159;

        public static int mirror_layout = 2131297160;

        public static int mirror_none = 2131297161;

        public static int mirror_vertical = 2131297162;

        public static int multiple_choice = 2131297200;

        public static int name = 2131297204;

        public static int pen = 2131297281;

        public static int proxy_view = 2131297316;

        public static int right_seekbar = 2131297355;

        public static int rotate_scale_bar = 2131297373;

        public static int seek_bar_layout = 2131297430;

        public static int status_layout = 2131297517;

        public static int stv_erase = 2131297526;

        public static int stv_mirror = 2131297533;

        public static int stv_pen = 2131297534;

        public static int stv_position = 2131297535;

        public static int superTextViewTarget = 2131297558;

        public static int tag = 2131297572;

        public static int tip = 2131297647;

        public static int tsc_hardness = 2131297676;

        public static int tsc_hue = 2131297677;

        public static int tsc_left_right = 2131297678;

        public static int tsc_level = 2131297680;

        public static int tsc_opacity = 2131297682;

        public static int tsc_saturation = 2131297683;

        public static int tsc_size = 2131297684;

        public static int tsc_up_down = 2131297685;

        public static int vip_tag = 2131297903;

        private id() {
        }
    }

    public static final class anim {
        public static int anim_controller_down_hide = 2130771982;
        public static int anim_controller_down_show = 2130771983;
        public static int anim_controller_up_hide = 2130771984;
        public static int anim_controller_up_show = 2130771985;

        private anim() {
        }
    }

    public static final class array {
        public static int effect_image_array = 2130903053;
        public static int effects_tag = 2130903055;
        public static int filter_tag = 2130903057;
        public static int mosaic_full_image_array = 2130903072;
        public static int mosaic_icon_image_array = 2130903073;

        private array() {
        }
    }

    public static final class color {
        public static int centerColor = 2131099771;

        public static int delete_erase_image_color = 2131099923;

        public static int delete_erase_text_color = 2131099924;

        public static int endColor = 2131099993;

        public static int stack_selector = 2131101079;

        public static int starColor = 2131101080;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_left_view_56_black = 2131230914;

        public static int bg_left_view_87_black = 2131230915;

        public static int ctl_copy_locate_img = 2131230991;

        public static int effect_none = 2131231079;

        public static int ic_ai_effect_unselected = 2131231200;

        public static int ic_close_edit = 2131231323;

        public static int ic_default_effect_unselected = 2131231335;

        public static int ic_effect_expansion = 2131231347;

        public static int ic_effect_retry = 2131231348;

        public static int ic_end = 2131231353;

        public static int ic_erase_go = 2131231355;

        public static int ic_five_effect_unselected = 2131231407;

        public static int ic_four_effect_unselected = 2131231411;

        public static int ic_le_line_default = 2131231495;

        public static int ic_le_line_segment = 2131231496;

        public static int ic_le_manual = 2131231497;

        public static int ic_le_midline = 2131231498;

        public static int ic_le_thick_line = 2131231499;

        public static int ic_le_thin_line = 2131231500;

        public static int ic_load_bg = 2131231511;

        public static int ic_mirror_diagonal = 2131231528;

        public static int ic_mirror_horizontal = 2131231529;

        public static int ic_mirror_none = 2131231530;

        public static int ic_mirror_vertical = 2131231531;

        public static int ic_one_effect_unselected = 2131231555;

        public static int ic_pe_clone_mirror_selected_triangle = 2131231577;

        public static int ic_pe_clone_mirror_unselected = 2131231578;

        public static int ic_pe_clone_position_selected_triangle = 2131231579;

        public static int ic_pe_clone_position_unselected = 2131231580;

        public static int ic_pe_compared = 2131231581;

        public static int ic_pe_ctl_thumb = 2131231604;

        public static int ic_pe_ctl_thumb_two = 2131231607;

        public static int ic_pe_delete_text = 2131231608;

        public static int ic_pe_erase_selected = 2131231609;

        public static int ic_pe_erase_selected_triangle = 2131231610;

        public static int ic_pe_erase_unselected = 2131231611;

        public static int ic_pe_lasso_selected = 2131231613;

        public static int ic_pe_lasso_selected_triangle = 2131231614;

        public static int ic_pe_lasso_unselected = 2131231615;

        public static int ic_pe_manual_correction = 2131231618;

        public static int ic_pe_mosaic_erase_selected = 2131231619;

        public static int ic_pe_mosaic_erase_unselected = 2131231620;

        public static int ic_pe_pen_selected = 2131231621;

        public static int ic_pe_pen_selected_triangle = 2131231622;

        public static int ic_pe_pen_unselected = 2131231623;

        public static int ic_pe_switch_effect = 2131231628;

        public static int ic_pe_text_deletion = 2131231629;

        public static int ic_pe_text_multiple_choice = 2131231630;

        public static int ic_pe_undo = 2131231631;

        public static int ic_pe_undo_disabled = 2131231632;

        public static int ic_pe_undo_enabled = 2131231633;

        public static int ic_pe_watermark_add = 2131231635;

        public static int ic_pe_watermark_clear_style = 2131231636;

        public static int ic_pe_watermark_delete = 2131231637;

        public static int ic_pe_watermark_font_alignment = 2131231638;

        public static int ic_pe_watermark_font_color = 2131231639;

        public static int ic_pe_watermark_font_outline = 2131231640;

        public static int ic_pe_watermark_font_spacing = 2131231641;

        public static int ic_pe_watermark_font_style = 2131231642;

        public static int ic_pe_watermark_scale = 2131231643;

        public static int ic_placeholder = 2131231659;

        public static int ic_qd_switch = 2131231754;

        public static int ic_seven_effect_unselected = 2131231792;

        public static int ic_six_effect_unselected = 2131231795;

        public static int ic_start = 2131231808;

        public static int ic_super_resolution = 2131231820;

        public static int ic_super_resolution_effect_unselected = 2131231821;

        public static int ic_text_delete_complted = 2131231825;

        public static int ic_text_selected = 2131231826;

        public static int ic_text_unselected = 2131231827;

        public static int ic_three_effect_unselected = 2131231828;

        public static int ic_two_effect_unselected = 2131231838;

        public static int icon_clone_cancel = 2131231901;

        public static int icon_font_align_center = 2131231916;

        public static int icon_font_align_left = 2131231917;

        public static int icon_font_align_right = 2131231918;

        public static int icon_function_add_watermark = 2131231920;

        public static int icon_function_art_effect = 2131231921;

        public static int icon_function_beautify_body = 2131231922;

        public static int icon_function_blur = 2131231923;

        public static int icon_function_clone = 2131231924;

        public static int icon_function_crop = 2131231926;

        public static int icon_function_delete_text = 2131231927;

        public static int icon_function_effect = 2131231928;

        public static int icon_function_face_filter = 2131231929;

        public static int icon_function_line_erase = 2131231930;

        public static int icon_function_mosaic = 2131231931;

        public static int icon_function_object_remove = 2131231932;

        public static int icon_function_one_key = 2131231933;

        public static int icon_function_patch = 2131231934;

        public static int icon_function_photo_fix = 2131231935;

        public static int icon_function_portrait_beauty = 2131231936;

        public static int icon_function_quick_repair = 2131231937;

        public static int icon_function_replacement = 2131231938;

        public static int icon_function_restore = 2131231939;

        public static int icon_function_scene_filter = 2131231940;

        public static int icon_function_sticker = 2131231941;

        public static int icon_progress_go = 2131231979;

        public static int mosaic_full_effect_1 = 2131232248;

        public static int mosaic_full_effect_10 = 2131232249;

        public static int mosaic_full_effect_11 = 2131232250;

        public static int mosaic_full_effect_12 = 2131232251;

        public static int mosaic_full_effect_13 = 2131232252;

        public static int mosaic_full_effect_14 = 2131232253;

        public static int mosaic_full_effect_15 = 2131232254;

        public static int mosaic_full_effect_16 = 2131232255;

        public static int mosaic_full_effect_17 = 2131232256;

        public static int mosaic_full_effect_18 = 2131232257;

        public static int mosaic_full_effect_19 = 2131232258;

        public static int mosaic_full_effect_2 = 2131232259;

        public static int mosaic_full_effect_20 = 2131232260;

        public static int mosaic_full_effect_3 = 2131232261;

        public static int mosaic_full_effect_4 = 2131232262;

        public static int mosaic_full_effect_6 = 2131232263;

        public static int mosaic_full_effect_7 = 2131232264;

        public static int mosaic_full_effect_8 = 2131232265;

        public static int mosaic_full_effect_9 = 2131232266;

        public static int mosaic_icon_effect_1 = 2131232267;

        public static int mosaic_icon_effect_10 = 2131232268;

        public static int mosaic_icon_effect_11 = 2131232269;

        public static int mosaic_icon_effect_12 = 2131232270;

        public static int mosaic_icon_effect_13 = 2131232271;

        public static int mosaic_icon_effect_14 = 2131232272;

        public static int mosaic_icon_effect_15 = 2131232273;

        public static int mosaic_icon_effect_16 = 2131232274;

        public static int mosaic_icon_effect_17 = 2131232275;

        public static int mosaic_icon_effect_18 = 2131232276;

        public static int mosaic_icon_effect_19 = 2131232277;

        public static int mosaic_icon_effect_2 = 2131232278;

        public static int mosaic_icon_effect_20 = 2131232279;

        public static int mosaic_icon_effect_3 = 2131232280;

        public static int mosaic_icon_effect_4 = 2131232281;

        public static int mosaic_icon_effect_6 = 2131232282;

        public static int mosaic_icon_effect_7 = 2131232283;

        public static int mosaic_icon_effect_8 = 2131232284;

        public static int mosaic_icon_effect_9 = 2131232285;

        public static int window_icon_align_center = 2131232434;

        public static int window_icon_align_left = 2131232435;

        public static int window_icon_align_right = 2131232436;

        public static int window_icon_mirror = 2131232437;

        private drawable() {
        }
    }

    public static final class layout {
        public static int ctl_photo_eraser_blur = 2131492931;

        public static int ctl_photo_eraser_clone = 2131492932;

        public static int ctl_photo_eraser_compose = 2131492933;

        public static int ctl_photo_eraser_crop = 2131492934;

        public static int ctl_photo_eraser_delete_new = 2131492935;

        public static int ctl_photo_eraser_delete_text = 2131492936;

        public static int ctl_photo_eraser_effect = 2131492937;

        public static int ctl_photo_eraser_face_filter = 2131492938;

        public static int ctl_photo_eraser_line_erase = 2131492939;

        public static int ctl_photo_eraser_mosaic = 2131492940;

        public static int ctl_photo_eraser_patch = 2131492941;

        public static int ctl_photo_eraser_quick_delete = 2131492942;

        public static int ctl_photo_eraser_recover = 2131492943;

        public static int dialog_first_tip = 2131492969;

        public static int erase_drawer_left_layout = 2131492994;

        public static int fragment_photo_eraser = 2131493018;

        public static int include_pe_controller_head = 2131493047;

        public static int include_pe_head = 2131493048;

        public static int item_erase_effect = 2131493060;

        public static int item_font_align = 2131493067;

        public static int item_font_color = 2131493068;

        public static int item_font_spacing = 2131493069;

        public static int item_font_style = 2131493070;

        public static int item_gpuimage_filter = 2131493074;

        public static int item_photo_eraser_controller = 2131493085;

        public static int item_photo_eraser_controller_landscape = 2131493086;

        private layout() {
        }
    }

    public static final class string {
        public static int clone_copy = 2131820960;

        public static int clone_erase = 2131820961;

        public static int clone_mirror = 2131820962;

        public static int clone_mirror_diagonal = 2131820963;

        public static int clone_mirror_horizontal = 2131820964;

        public static int clone_mirror_settings = 2131820965;

        public static int clone_mirror_tip = 2131820966;

        public static int clone_mirror_vertical = 2131820967;

        public static int clone_pen = 2131820968;

        public static int clone_position_tip = 2131820969;

        public static int clone_replacement = 2131820970;

        public static int clone_source = 2131820971;

        public static int detection_object = 2131821072;

        public static int enjoy_now = 2131821104;

        public static int erase_effect_fail = 2131821108;

        public static int erase_effect_load_fail = 2131821109;

        public static int erase_effect_local_fail = 2131821110;

        public static int erase_effect_out_of_memory_error = 2131821111;

        public static int erase_effect_range_to_much = 2131821112;

        public static int erase_effect_range_to_small = 2131821113;

        public static int erase_effect_retry = 2131821114;

        public static int erase_effect_smear_tip = 2131821115;

        public static int erase_effect_switching_prompt = 2131821116;

        public static int erase_effect_unable_to_load = 2131821117;

        public static int join_membership = 2131821661;

        public static int label_clone_Stamp = 2131821692;

        public static int label_effect_automatic = 2131821715;

        public static int label_effect_manual = 2131821716;

        public static int label_effect_text = 2131821717;

        public static int label_function_add_watermark = 2131821727;

        public static int label_function_art_effect = 2131821728;

        public static int label_function_beautify_body = 2131821729;

        public static int label_function_blur = 2131821730;

        public static int label_function_clone = 2131821731;

        public static int label_function_correction = 2131821732;

        public static int label_function_crop = 2131821733;

        public static int label_function_delete_text = 2131821734;

        public static int label_function_effect = 2131821735;

        public static int label_function_face_filter = 2131821736;

        public static int label_function_filter = 2131821737;

        public static int label_function_line_erase = 2131821738;

        public static int label_function_mosaic = 2131821739;

        public static int label_function_object_remove = 2131821740;

        public static int label_function_one_key = 2131821741;

        public static int label_function_patch = 2131821742;

        public static int label_function_photo_fix = 2131821743;

        public static int label_function_portrait_beauty = 2131821744;

        public static int label_function_quick_repair = 2131821745;

        public static int label_function_replacement = 2131821746;

        public static int label_function_restore = 2131821747;

        public static int label_function_scene_filter = 2131821748;

        public static int label_poisson_mixed = 2131823104;

        public static int label_function_sticker = 2131821749;

        public static int label_pe_lasso = 2131821768;

        public static int label_pe_manual_correction = 2131821769;

        public static int label_photo_hardness = 2131821780;

        public static int label_photo_level = 2131821783;

        public static int label_radius = 2131821819;

        public static int letter_spacing = 2131821929;

        public static int line_erase_auto = 2131821940;

        public static int line_erase_coarse = 2131821941;

        public static int line_erase_fine = 2131821942;

        public static int line_erase_line_default = 2131821943;

        public static int line_erase_line_segment = 2131821944;

        public static int line_erase_line_type = 2131821945;

        public static int line_erase_manual = 2131821946;

        public static int line_erase_medium = 2131821947;

        public static int line_erase_smear_tip = 2131821948;

        public static int line_spacing = 2131821949;

        public static int nothing_behind = 2131822326;

        public static int pe_effect = 2131822381;

        public static int pe_effect_ai = 2131822382;

        public static int pe_effect_ai_bubble_tip_1 = 2131822383;

        public static int pe_effect_ai_bubble_tip_2 = 2131822384;

        public static int pe_effect_ai_bubble_tip_3 = 2131822385;

        public static int pe_effect_ai_unlock_content = 2131822386;

        public static int pe_effect_ai_unlock_go = 2131822387;

        public static int pe_effect_ai_unlock_instructions_1 = 2131822388;

        public static int pe_effect_ai_unlock_instructions_2 = 2131822389;

        public static int pe_effect_ai_unlock_or = 2131822390;

        public static int pe_effect_ai_unlock_subscription = 2131822391;

        public static int pe_effect_ai_unlock_times = 2131822392;

        public static int pe_effect_ai_unlock_title = 2131822393;

        public static int pe_effect_auto_renewal_subscription_tip = 2131822394;

        public static int pe_effect_auto_tip_1 = 2131822395;

        public static int pe_effect_auto_tip_2 = 2131822396;

        public static int pe_effect_auto_tip_3 = 2131822397;

        public static int pe_effect_auto_tip_4 = 2131822398;

        public static int pe_effect_default = 2131822399;

        public static int pe_effect_no_object_detected = 2131822400;

        public static int pe_effect_super_resolution_content = 2131822401;

        public static int pe_effect_super_resolution_content1 = 2131822402;

        public static int pe_effect_super_resolution_content2 = 2131822403;

        public static int pe_effect_super_resolution_content3 = 2131822404;

        public static int pe_effect_super_resolution_unlock_fail = 2131822405;

        public static int pe_pd_swicth_effect = 2131822406;

        public static int pe_pd_swicth_effect_tip = 2131822407;

        public static int replacement_tip = 2131822515;

        public static int restore_tip = 2131822537;

        public static int text_detection = 2131822794;

        public static int text_detection_delete_compled = 2131822795;

        public static int text_detection_fail = 2131822796;

        public static int text_detection_multiple_choice = 2131822797;

        public static int text_detection_retry = 2131822798;

        public static int text_detection_success = 2131822799;

        public static int text_multiple_choice = 2131822800;

        public static int watermark_adjust_spacing = 2131822971;

        public static int watermark_edit = 2131822972;

        public static int watermark_hue = 2131822973;

        public static int watermark_left_right = 2131822974;

        public static int watermark_reset_style_tip = 2131822975;

        public static int watermark_saturation = 2131822976;

        public static int watermark_thickness = 2131822977;

        public static int watermark_up_down = 2131822978;

        private string() {
        }
    }
}
