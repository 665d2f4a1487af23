package com.ralbenex.exporter;

/** @noinspection unused*/
public final class R {
    public static final class id {
        private id() {}
        
        public static int back = 2131296455;
        public static int saveProgressBar = 2131297398;
        public static int content = 2131296615;
        public static int rg_save_format = 2131297346;
        public static int btn_save_format_size = 2131296511;
        public static int btn_save_png = 2131296516;
        public static int save_group_jpeg = 2131297399;
        public static int btn_save_quality_custom = 2131296517;
        public static int ad_view = 2131296368;
        public static int vip_tag = 2131297903;
        public static int fl_save_container = 2131296836;
        public static int iv_back = 2131296976;
        public static int tv_title = 2131297796;
        public static int rv_format_size = 2131297381;
        public static int vip_sub_description = 2131297902;
        public static int view3 = 2131297877;
        public static int ed_save_width = 2131296771;
        public static int stv_save_function = 2131297540;
        public static int save = 2131297397;
        public static int btn_save_jpg = 2131296514;
        public static int tv_save_quality = 2131297776;
        public static int icon = 2131296911;
        public static int close = 2131296591;
        public static int btn_save_heic = 2131296512;
        public static int rg_save_size = 2131297348;
        public static int save_group_vip = 2131297400;
        public static int quality = 2131297322;
        public static int ad_one = 2131296367;
        public static int tv_save_size = 2131297778;
        public static int button_one = 2131296532;
        public static int btn_save_size_normal = 2131296520;
        public static int email = 2131296781;
        public static int tv_save_size_content = 2131297779;
        public static int textView12 = 2131297620;
        public static int textView13 = 2131297621;
        public static int tv_save_format_content = 2131297775;
        public static int line = 2131297057;
        public static int tv_save_export_content = 2131297773;
        public static int content_2 = 2131296619;
        public static int textView16 = 2131297624;
        public static int rv_save_functions = 2131297386;
        public static int content_1 = 2131296618;
        public static int ed_save_height = 2131296770;
        public static int whatsApp = 2131297910;
        public static int frame_rate = 2131296849;
        public static int textView15 = 2131297623;
        public static int view5 = 2131297879;
        public static int hsv_save_format = 2131296906;
        public static int option_layout = 2131297260;
        public static int submit = 2131297549;
        public static int title = 2131297648;
        public static int tv_save_export = 2131297772;
        public static int cancel = 2131296551;
        public static int tv_save_format = 2131297774;
        public static int tag_text = 2131297603;
        public static int vertical_dividing = 2131297870;
        public static int btn_save_highest = 2131296513;
        public static int indicator = 2131296948;
        public static int tag = 2131297572;
        public static int btn_save_vip = 2131296521;
        public static int size = 2131297457;
        public static int confirm = 2131296609;
        public static int format = 2131296846;
        public static int vip_bg_image = 2131297893;
        public static int btn_save_size_customer = 2131296518;
        public static int horizontal_dividing = 2131296903;
        public static int button_three = 2131296533;
        public static int vip_app_name = 2131297891;
        public static int tv_save_quality_content = 2131297777;
        public static int btn_save_size_max = 2131296519;
        public static int view2 = 2131297876;
        public static int button_two = 2131296534;
        public static int button_layout = 2131296531;
        public static int imageView3 = 2131296923;
        public static int start = 2131297505;
        public static int hsv_save_size = 2131296908;
        public static int view4 = 2131297878;
        public static int hsv_save_quality = 2131296907;
        public static int btn_save_medium = 2131296515;
        public static int fl_container = 2131296834;
        public static int iv_help_me = 2131297000;
        public static int rg_save_quality = 2131297347;
    }

    public static final class drawable {
        private drawable() {}
        
        public static int icon_save_check_tag = 2131231983;
        public static int dialog_save_edit = 2131231074;
        public static int save_title_bar_2 = 2131232361;
        public static int exporter_back = 2131231080;
        public static int save_sub_btn = 2131232359;
        public static int save_title_bar = 2131232360;
        public static int bg_questionnaire = 2131230921;
        public static int back_icn = 2131230888;
        public static int save_select_bottom = 2131232357;
        public static int retouch_watermark = 2131232354;
        public static int save_unselect_btn = 2131232362;
        public static int save_select_btn = 2131232358;
        public static int dialog_save_bg = 2131231073;
        public static int questionnaire_woman = 2131232353;
        public static int icon_save_hook = 2131231984;
        public static int ad_banner = 2131230840;
        public static int icon_save_vip_tag = 2131231985;
    }

    public static final class mipmap {
        private mipmap() {}
        
        public static int share_more = 2131624009;
        public static int save = 2131623998;
        public static int save_help_me = 2131624000;
        public static int share_facebook_colorful = 2131624006;
        public static int save_btn_vip = 2131623999;
        public static int share_sina_colorful = 2131624012;
        public static int share_email = 2131624004;
        public static int share_ins = 2131624007;
        public static int share_facebook = 2131624005;
        public static int share_sina = 2131624011;
        public static int share_x = 2131624013;
        public static int share_more_colorful = 2131624010;
        public static int save_vip = 2131624002;
        public static int save_progress_locate = 2131624001;
        public static int new_save_vip = 2131623995;
        public static int share_ins_colorful = 2131624008;
        public static int ic_vip_questionnaire = 2131623975;
        public static int share_x_colorful = 2131624014;
    }

    public static final class string {
        private string() {}
        
        public static int save_gif_duration_tip = 2131822571;
        public static int save_quality = 2131822577;
        public static int save_frame_rate_description = 2131822562;
        public static int save_dialog_height = 2131822547;
        public static int share_result_fail = 2131822672;
        public static int save_size_max = 2131822589;
        public static int save_specific = 2131822591;
        public static int non_vip_sharing = 2131822322;
        public static int save_quality_description = 2131822578;
        public static int save_function_twitter = 2131822569;
        public static int save_format_description_mov = 2131822558;
        public static int save_title = 2131822596;
        public static int radio_420_654 = 2131822481;
        public static int radio_1240_624 = 2131822479;
        public static int radio_640_340 = 2131822483;
        public static int radio_1080_1350 = 2131822474;
        public static int radio_1080_566 = 2131822476;
        public static int radio_1200_628 = 2131822477;
        public static int get_rewards = 2131821427;
        public static int save_format_description_png = 2131822560;
        public static int radio_500_750 = 2131822482;
        public static int share_app_not_installed = 2131822662;
        public static int save_function_weibo = 2131822570;
        public static int save_sub_description = 2131822594;
        public static int save_size = 2131822583;
        public static int save_export = 2131822550;
        public static int save_format_description_gif = 2131822556;
        public static int ratio16_9_1920 = 2131822497;
        public static int ratio16_9_3840 = 2131822499;
        public static int save_custom = 2131822546;
        public static int ratio16_9_2560 = 2131822498;
        public static int ratio11_1080 = 2131822489;
        public static int save_export_result_fail = 2131822552;
        public static int ratio16_9_1270 = 2131822496;
        public static int ratio11_360 = 2131822492;
        public static int radio_1080_1920 = 2131822475;
        public static int save_function_email = 2131822564;
        public static int ratio11_1200 = 2131822490;
        public static int share_result_success = 2131822673;
        public static int save_no = 2131822575;
        public static int select_export_type = 2131822624;
        public static int back_main = 2131820818;
        public static int save_format = 2131822554;
        public static int save_quality_normal = 2131822580;
        public static int save_specific_size = 2131822592;
        public static int save_jpg_quality = 2131822573;
        public static int ratio11_2000 = 2131822491;
        public static int save_size_normal = 2131822590;
        public static int save_format_description_format = 2131822555;
        public static int radio_854_480 = 2131822484;
        public static int radio_1240_512 = 2131822478;
        public static int save_quality_max = 2131822579;
        public static int save_calculating = 2131822545;
        public static int save_size_description_max_image = 2131822585;
        public static int save_size_description_normal_image = 2131822587;
        public static int save_size_description_max_video = 2131822586;
        public static int ratio11_500 = 2131822494;
        public static int save_sub_description_short = 2131822595;
        public static int ratio11_400 = 2131822493;
        public static int save_function_ins = 2131822566;
        public static int save_frame_rate = 2131822561;
        public static int save_size_description_normal_video = 2131822588;
        public static int ratio11_800 = 2131822495;
        public static int save_sub = 2131822593;
        public static int save_function_facebook = 2131822565;
        public static int save_format_description_jpeg = 2131822557;
        public static int save_export_result = 2131822551;
        public static int save_frame_rate_max = 2131822563;
        public static int save_result_fail = 2131822581;
        public static int save_dialog_width = 2131822548;
        public static int save_function_more = 2131822567;
        public static int save_function_save = 2131822568;
        public static int radio_1000_1500 = 2131822473;
        public static int radio_1500_500 = 2131822480;
        public static int save_format_description_mp4 = 2131822559;
        public static int save_result_success = 2131822582;
        public static int save_size_description = 2131822584;
        public static int save_watermark = 2131822598;
        public static int save_watermark_description = 2131822599;
        public static int save_yes = 2131822601;
    }

    public static final class array {
        private array() {}
        
        public static int ratio11 = 2130903080;
        public static int ratio169 = 2130903081;
        public static int save_array_imgs_functions = 2130903082;
        public static int save_array_titles_functions = 2130903083;
    }

    public static final class styleable {
        private styleable() {}
        
        public static int[] SaveCheckButtonGroup = new int[]{2130968755, 2130968756, 2130968757, 2130968763, 2130968764, 2130968765, 2130968768, 2130968769, 2130968770, 2130969382, 2130969383, 2130969384, 2130969385};
        public static int SaveCheckButtonGroup_buttonOneNeedVip = 2;
        public static int SaveButton_savebutton_text = 0;
        public static int SaveCheckButtonGroup_groupContent2 = 10;
        public static int SaveButton_savebutton_vip = 5;
        public static int SaveCheckButtonGroup_groupContent3 = 11;
        public static int SaveCheckButtonGroup_buttonThreeContent2 = 4;
        public static int SaveCheckButtonGroup_buttonOneContent1 = 0;
        public static int SaveButton_savebutton_text_gap = 3;
        public static int SaveButton_savebutton_text_content = 1;
        public static int SaveButton_savebutton_text_size = 4;
        public static int SaveButton_savebutton_text_content_size = 2;
        public static int SaveCheckButtonGroup_buttonThreeContent1 = 3;
        public static int SaveCheckButtonGroup_buttonTwoNeedVip = 8;
        public static int SaveCheckButtonGroup_buttonOneContent2 = 1;
        public static int SaveCheckButtonGroup_buttonThreeNeedVip = 5;
        public static int SaveCheckButtonGroup_buttonTwoContent1 = 6;
        public static int SaveCheckButtonGroup_groupContent1 = 9;
        public static int SaveCheckButtonGroup_buttonTwoContent2 = 7;
        public static int SaveCheckButtonGroup_groupName = 12;
        public static int[] SaveButton = new int[]{2130970158, 2130970159, 2130970160, 2130970161, 2130970162, 2130970163};
        public static int[] SimpleFlowRowLayout = new int[]{2130970193, 2130970194, 2130970195};
        public static int SimpleFlowRowLayout_sfrl_horizontalSpacing = 1;
        public static int SimpleFlowRowLayout_sfrl_verticalSpacing = 2;
        public static int SimpleFlowRowLayout_sfrl_breakpoint = 0;
    }

    public static final class layout {
        private layout() {}
        
        public static int item_save_function = 2131493090;
        public static int dialog_save_success = 2131492982;
        public static int fragment_export_video = 2131493009;
        public static int activity_save = 2131492900;
        public static int fragment_save = 2131493022;
        public static int fragment_export_image = 2131493008;
        public static int dialog_save_quality_custom = 2131492981;
        public static int item_format_size = 2131493071;
        public static int dialog_save_custom = 2131492980;
        public static int layout_save_button = 2131493114;
        public static int dialog_questionnaire = 2131492978;
        public static int layout_save_button_group = 2131493115;
    }

    public static final class color {
        private color() {}
        
        public static int save_button_color = 2131101069;
    }

    public static final class attr {
        private attr() {}
        
        public static int groupContent2 = 2130969383;
        public static int savebutton_text = 2130970158;
        public static int savebutton_text_gap = 2130970161;
        public static int groupName = 2130969385;
        public static int buttonTwoNeedVip = 2130968770;
        public static int sfrl_horizontalSpacing = 2130970194;
        public static int savebutton_text_content = 2130970159;
        public static int buttonOneContent1 = 2130968755;
        public static int groupContent1 = 2130969382;
        public static int savebutton_text_size = 2130970162;
        public static int buttonTwoContent2 = 2130968769;
        public static int buttonOneContent2 = 2130968756;
        public static int buttonTwoContent1 = 2130968768;
        public static int savebutton_text_content_size = 2130970160;
        public static int buttonOneNeedVip = 2130968757;
        public static int buttonThreeNeedVip = 2130968765;
        public static int groupContent3 = 2130969384;
        public static int sfrl_verticalSpacing = 2130970195;
        public static int buttonThreeContent1 = 2130968763;
        public static int savebutton_vip = 2130970163;
        public static int buttonThreeContent2 = 2130968764;
        public static int sfrl_breakpoint = 2130970193;
    }
}
