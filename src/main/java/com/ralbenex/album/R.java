package com.ralbenex.album;

public final class R {

    public static final class anim {
        public static int album_close_enter_anim = 2130771980;
        public static int album_close_exit_anim = 2130771981;

        private anim() {
        }
    }

    public static final class attr {
        public static int drawableHeight = 2130969174;
        public static int drawableWidth = 2130969185;

        private attr() {
        }
    }

    public static final class color {
        public static int album_complete_color = 2131099676;
        public static int customize_album_main_color = 2131099875;
        public static int sort_color = 2131101076;

        private color() {
        }
    }

    public static final class dimen {
        public static int album_manager_item_size = 2131165265;
        public static int photo_album_item_size = 2131166352;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_sort_layout = 2131230925;
        public static int edit_text_cursor = 2131231078;
        public static int ic_albums_name_input = 2131231206;
        public static int ic_chevron_down = 2131231312;
        public static int ic_chevron_up = 2131231315;
        public static int icon_album_action_fail = 2131231877;
        public static int icon_album_action_success = 2131231878;
        public static int icon_album_add_albums = 2131231880;
        public static int icon_album_add_into = 2131231881;
        public static int icon_album_camera = 2131231882;
        public static int icon_album_check_selector = 2131231883;
        public static int icon_album_checked = 2131231884;
        public static int icon_album_delete = 2131231885;
        public static int icon_album_delete_photos = 2131231886;
        public static int icon_album_export_as = 2131231887;
        public static int icon_album_lock = 2131231888;
        public static int icon_album_manager = 2131231889;
        public static int icon_album_placeholder = 2131231890;
        public static int icon_album_rename = 2131231891;
        public static int icon_album_shadow = 2131231892;
        public static int icon_album_sort = 2131231893;
        public static int icon_album_switch = 2131231894;
        public static int icon_album_system = 2131231895;
        public static int icon_album_unchecked = 2131231896;
        public static int icon_album_unlock = 2131231897;
        public static int icon_password_hide = 2131231973;
        public static int icon_password_show = 2131231974;
        public static int video_time_bg = 2131232419;

        private drawable() {
        }
    }

    public static final class id {
        public static int add = 2131296370;
        public static int add_left = 2131296371;
        public static int add_to = 2131296372;
        public static int albums = 2131296385;
        public static int back = 2131296455;
        public static int barrier = 2131296467;
        public static int camera = 2131296549;
        public static int cancel = 2131296551;
        public static int checkbox = 2131296569;
        public static int complete = 2131296603;
        public static int content = 2131296615;
        public static int delete = 2131296717;
        public static int error = 2131296792;
        public static int export_to = 2131296805;
        public static int export_to_vip_tag = 2131296806;
        public static int foot_edit_disabled = 2131296843;
        public static int foot_edit_enabled = 2131296844;
        public static int h_line = 2131296886;
        public static int head = 2131296888;
        public static int image = 2131296920;
        public static int img = 2131296930;
        public static int input = 2131296954;
        public static int line = 2131297057;
        public static int line_one = 2131297061;
        public static int line_two = 2131297062;
        public static int lock = 2131297110;
        public static int main_content_layout = 2131297118;
        public static int manager = 2131297121;
        public static int name = 2131297204;
        public static int num = 2131297232;
        public static int photos_container = 2131297285;
        public static int photos_view = 2131297286;
        public static int remove = 2131297338;
        public static int rename = 2131297339;
        public static int save = 2131297397;
        public static int select_all = 2131297432;
        public static int sort = 2131297473;
        public static int sort_by_modified_time = 2131297474;
        public static int sort_by_shooting_time = 2131297475;
        public static int switch_icon = 2131297566;
        public static int switch_text = 2131297568;
        public static int system_album = 2131297570;
        public static int text_1 = 2131297632;
        public static int text_2 = 2131297633;
        public static int time = 2131297645;
        public static int tip = 2131297647;
        public static int title = 2131297648;
        public static int v_line = 2131297867;

        private id() {
        }
    }

    public static final class layout {
        public static int dialog_action_toast = 2131492960;
        public static int dialog_add_albums = 2131492961;
        public static int dialog_delete_albums = 2131492967;
        public static int dialog_delete_photos = 2131492968;
        public static int dialog_lock_albums = 2131492973;
        public static int empty_photo_album = 2131492993;
        public static int footer_photo_album_edit_disabled = 2131492996;
        public static int footer_photo_album_edit_enabled = 2131492997;
        public static int fragment_album_manager = 2131493001;
        public static int fragment_photo_album = 2131493017;
        public static int head_gallery = 2131493034;
        public static int header_album_manager = 2131493035;
        public static int header_photo_album = 2131493036;
        public static int item_albums_manager = 2131493053;
        public static int item_gallery = 2131493073;
        public static int item_photo_album = 2131493083;
        public static int layout_sort_pop_window = 2131493117;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_album_fork = 2131623963;
        public static int ic_album_guide_ai_extension = 2131623964;
        public static int ic_album_guide_ai_hair = 2131623965;
        public static int ic_album_tick = 2131623966;

        private mipmap() {
        }
    }

    public static final class string {
        public static int album_add = 2131820684;
        public static int album_add_into = 2131820685;
        public static int album_add_to_album = 2131820686;
        public static int album_added_successfully = 2131820687;
        public static int album_all_images = 2131820688;
        public static int album_are_you_sure_delete = 2131820689;
        public static int album_complete = 2131820691;
        public static int album_delete = 2131820692;
        public static int album_delete_albums = 2131820693;
        public static int album_delete_albums_tip = 2131820694;
        public static int album_delete_fail = 2131820695;
        public static int album_delete_success = 2131820696;
        public static int album_empty = 2131820698;
        public static int album_export_as = 2131820700;
        public static int album_export_error = 2131820701;
        public static int album_image = 2131820702;
        public static int album_loading = 2131820703;
        public static int album_lock = 2131820704;
        public static int album_lock_album = 2131820705;
        public static int album_lock_error = 2131820706;
        public static int album_lock_success = 2131820707;
        public static int album_lock_tip = 2131820708;
        public static int album_max_selected = 2131820709;
        public static int album_modified_time = 2131820710;
        public static int album_my_albums = 2131820711;
        public static int album_new_albums = 2131820712;
        public static int album_new_albums_content = 2131820713;
        public static int album_new_albums_error = 2131820714;
        public static int album_next = 2131820715;
        public static int album_no_folder = 2131820716;
        public static int album_no_system_album = 2131820717;
        public static int album_not_supported_action = 2131820718;
        public static int album_partial_media_permission_tip = 2131820720;
        public static int album_password_error = 2131820721;
        public static int album_photo_album_empty_1 = 2131820724;
        public static int album_photo_album_empty_2 = 2131820725;
        public static int album_please_select_one = 2131820726;
        public static int album_recent_content = 2131820727;
        public static int album_recent_projects = 2131820728;
        public static int album_remove_from_albums = 2131820729;
        public static int album_remove_from_this_albums = 2131820730;
        public static int album_rename = 2131820731;
        public static int album_rename_album = 2131820732;
        public static int album_save = 2131820733;
        public static int album_select = 2131820734;
        public static int album_select_all = 2131820735;
        public static int album_selected_tip = 2131820736;
        public static int album_shooting_time = 2131820738;
        public static int album_some_photos_already_exist = 2131820739;
        public static int album_sort = 2131820740;
        public static int album_switch = 2131820741;
        public static int album_tip_ai_extension = 2131820742;
        public static int album_tip_ai_hair = 2131820743;
        public static int album_title = 2131820744;
        public static int album_unlock = 2131820745;
        public static int album_unlock_album = 2131820746;
        public static int album_unlock_error = 2131820747;
        public static int album_unlock_success = 2131820748;
        public static int album_unlock_tip = 2131820749;
        public static int album_unselect_all = 2131820750;
        public static int album_video = 2131820751;
        public static int describe_camera = 2131821040;
        public static int describe_cameraroll = 2131821041;
        public static int describe_thc = 2131821067;

        private string() {
        }
    }

    public static final class style {
        public static int PasswordEditTextStyle = 2131886435;

        private style() {
        }
    }

    public static final class styleable {
        public static int PasswordEditText_drawableHeight = 0;
        public static int PasswordEditText_drawableWidth = 1;
        public static int[] PasswordEditText = new int[]{com.ralbenex.album.R.attr.drawableHeight, com.ralbenex.album.R.attr.drawableWidth};

        private styleable() {
        }
    }

}
