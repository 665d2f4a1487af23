package com.telsatec.video;

public final class R {
    public static final class array {
        private array() {
        }

        public static int video_filter_image = 2130903096;

        public static int video_filter_name = 2130903097;

    }

    public static final class dimen {
        private dimen() {
        }

        public static int video_label_small = 2131166383;

        public static int video_voice_dialog_size = 2131166384;

    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_export = 2131230906;

        public static int bg_record_voice = 2131230922;

        public static int bg_time_speed = 2131230926;

        public static int ic_cancel_record = 2131231309;

        public static int ic_circle_back = 2131231316;

        public static int ic_eliminate_original_sound = 2131231349;

        public static int ic_eliminate_original_sound_disabled = 2131231350;

        public static int ic_eliminate_original_sound_enabled = 2131231351;

        public static int ic_go = 2131231438;

        public static int ic_import_sound = 2131231484;

        public static int ic_import_sound_after = 2131231485;

        public static int ic_import_sound_before = 2131231486;

        public static int ic_more_video = 2131231533;

        public static int ic_play_selector = 2131231660;

        public static int ic_record_volume = 2131231757;

        public static int ic_record_volume_00 = 2131231758;

        public static int ic_record_volume_01 = 2131231759;

        public static int ic_record_volume_02 = 2131231760;

        public static int ic_record_volume_03 = 2131231761;

        public static int ic_record_volume_04 = 2131231762;

        public static int ic_record_volume_05 = 2131231763;

        public static int ic_record_volume_06 = 2131231764;

        public static int ic_recording = 2131231765;

        public static int ic_save_video = 2131231783;

        public static int ic_tutorial = 2131231830;

        public static int ic_video_back = 2131231848;

        public static int ic_video_cancel = 2131231849;

        public static int ic_video_crop = 2131231850;

        public static int ic_video_erase = 2131231851;

        public static int ic_video_filter = 2131231852;

        public static int ic_video_pause = 2131231853;

        public static int ic_video_play = 2131231854;

        public static int ic_video_reset = 2131231855;

        public static int ic_video_reset_disabled = 2131231856;

        public static int ic_video_reset_enabled = 2131231857;

        public static int ic_video_sound = 2131231858;

        public static int ic_video_submit = 2131231859;

        public static int ic_video_text = 2131231860;

        public static int ic_video_thumb = 2131231861;

        public static int ic_video_thumb_handle = 2131231862;

        public static int ic_video_time = 2131231863;

        public static int ic_video_undo = 2131231864;

        public static int ic_video_undo_selected = 2131231865;

        public static int ic_video_undo_unselected = 2131231866;

        public static int ic_white_circle = 2131231869;

        public static int ic_wireframe = 2131231871;

    }

    public static final class id {
        private id() {
        }

        public static int ad_container = 2131296366;

        public static int aft_format = 2131296377;

        public static int aft_size = 2131296378;

        public static int civ_redo = 2131296576;

        public static int civ_tutorial = 2131296577;

        public static int civ_undo = 2131296578;

        public static int controller_layout = 2131296630;

        public static int crop_list = 2131296639;

        public static int ctl_crop = 2131296647;

        public static int ctl_crop_stub = 2131296648;

        public static int ctl_erase = 2131296657;

        public static int ctl_erase_stub = 2131296658;

        public static int ctl_filter = 2131296663;

        public static int ctl_filter_stub = 2131296664;

        public static int ctl_sound = 2131296685;

        public static int ctl_sound_stub = 2131296686;

        public static int ctl_time = 2131296691;

        public static int ctl_time_stub = 2131296692;

        public static int divider_seekbar = 2131296745;

        public static int edit_view = 2131296776;

        public static int include_fool = 2131296942;

        public static int include_head = 2131296943;

        public static int isb_brush = 2131296962;

        public static int iv_back = 2131296976;

        public static int iv_cancel = 2131296979;

        public static int iv_go = 2131296997;

        public static int iv_more = 2131297010;

        public static int iv_play_pause = 2131297014;

        public static int iv_reset = 2131297020;

        public static int iv_save = 2131297022;

        public static int iv_submit = 2131297027;

        public static int iv_voice = 2131297034;

        public static int range_seek_bar = 2131297326;

        public static int rv_filter_list = 2131297380;

        public static int rv_time_list = 2131297388;

        public static int save_image = 2131297401;

        public static int seekBar = 2131297429;

        public static int seekbar = 2131297431;

        public static int space_right = 2131297478;

        public static int stv_crop = 2131297523;

        public static int stv_eliminate_original_sound = 2131297524;

        public static int stv_erase = 2131297526;

        public static int stv_filter = 2131297527;

        public static int stv_import_sound = 2131297529;

        public static int stv_item = 2131297531;

        public static int stv_recording = 2131297537;

        public static int stv_sound = 2131297542;

        public static int stv_text = 2131297543;

        public static int stv_time = 2131297544;

        public static int stv_video_reverse = 2131297547;

        public static int time_bar_bg = 2131297646;

        public static int title = 2131297648;

        public static int tv_brush = 2131297699;

        public static int tv_export = 2131297718;

        public static int tv_format = 2131297722;

        public static int tv_more = 2131297742;

        public static int tv_save = 2131297771;

        public static int tv_size = 2131297785;

        public static int tv_speed = 2131297788;

        public static int tv_time = 2131297794;

        public static int tv_tips = 2131297795;

        public static int tv_title = 2131297796;

        public static int tv_video_backwards = 2131297811;

    }

    public static final class layout {
        private layout() {
        }

        public static int controller_crop = 2131492911;

        public static int controller_erase = 2131492912;

        public static int controller_filter = 2131492913;

        public static int controller_sound = 2131492914;

        public static int controller_time = 2131492915;

        public static int dialog_voice = 2131492991;

        public static int fragment_video_edit = 2131493028;

        public static int fragment_video_save = 2131493029;

        public static int item_filter = 2131493065;

        public static int item_time = 2131493096;

        public static int video_foot = 2131493226;

        public static int video_heard = 2131493227;

    }

    public static final class string {
        private string() {
        }

        public static int filter_name_0 = 2131821257;

        public static int filter_name_1 = 2131821258;

        public static int filter_name_10 = 2131821259;

        public static int filter_name_11 = 2131821260;

        public static int filter_name_12 = 2131821261;

        public static int filter_name_13 = 2131821262;

        public static int filter_name_14 = 2131821263;

        public static int filter_name_15 = 2131821264;

        public static int filter_name_16 = 2131821265;

        public static int filter_name_2 = 2131821266;

        public static int filter_name_3 = 2131821267;

        public static int filter_name_4 = 2131821268;

        public static int filter_name_5 = 2131821269;

        public static int filter_name_6 = 2131821270;

        public static int filter_name_7 = 2131821271;

        public static int filter_name_8 = 2131821272;

        public static int filter_name_9 = 2131821273;

        public static int label_brush_size = 2131821676;

        public static int label_cancel_import_sound = 2131821686;

        public static int label_eliminate_original_sound = 2131821718;

        public static int label_ffmpeg_error = 2131821722;

        public static int label_import_sound = 2131821754;

        public static int label_play_video_backwards = 2131821797;

        public static int label_recording = 2131821821;

        public static int label_reserve_original_sound = 2131821824;

        public static int label_up_slide = 2131821840;

        public static int label_video_back = 2131821841;

        public static int label_video_back_main = 2131821842;

        public static int label_video_backwards = 2131821843;

        public static int label_video_crop = 2131821845;

        public static int label_video_crop_free = 2131821846;

        public static int label_video_erase = 2131821847;

        public static int label_video_export = 2131821848;

        public static int label_video_filter = 2131821849;

        public static int label_video_format = 2131821850;

        public static int label_video_more = 2131821851;

        public static int label_video_recording_time_is_too_short = 2131821852;

        public static int label_video_save = 2131821853;

        public static int label_video_save_fail = 2131821854;

        public static int label_video_save_success = 2131821855;

        public static int label_video_share = 2131821856;

        public static int label_video_size = 2131821857;

        public static int label_video_sound = 2131821858;

        public static int label_video_text = 2131821859;

        public static int label_video_time = 2131821860;

        public static int video_import_error = 2131822935;

    }

    public static final class style {
        private style() {
        }

        public static int video_controller_styler = 2131887770;

    }
}
