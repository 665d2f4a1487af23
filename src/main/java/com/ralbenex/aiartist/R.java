package com.ralbenex.aiartist;

public final class R {

    public static final class drawable {
        public static int ai_artist_go = 2131230843;

        public static int ai_close = 2131230844;

        public static int ai_edit = 2131230845;

        public static int ai_enter_close = 2131230847;

        public static int ai_export = 2131230849;

        public static int ai_image_select_home = 2131230850;

        public static int ai_prepare_hint = 2131230852;

        public static int ai_reload = 2131230853;

        public static int ai_style_3d = 2131230854;

        public static int ai_style_animal = 2131230855;

        public static int ai_style_city = 2131230856;

        public static int ai_style_colorful = 2131230857;

        public static int ai_style_cyberpunk = 2131230858;

        public static int ai_style_disney = 2131230859;

        public static int ai_style_dream = 2131230860;

        public static int ai_style_epic = 2131230861;

        public static int ai_style_fantastic = 2131230862;

        public static int ai_style_field = 2131230863;

        public static int ai_style_film_lab = 2131230864;

        public static int ai_style_future = 2131230865;

        public static int ai_style_landscapes = 2131230866;

        public static int ai_style_moody = 2131230867;

        public static int ai_style_none = 2131230868;

        public static int ai_style_old_school = 2131230869;

        public static int ai_style_sky = 2131230870;

        public static int ai_style_steampunk = 2131230871;

        public static int icon_black_back = 2131231898;

        public static int temp = 2131232381;

        private drawable() {}
    }

    public static final class string {
        public static int ai_check_network = 2131820572;

        public static int ai_choose_style = 2131820573;

        public static int ai_description_title = 2131820604;

        public static int ai_edit = 2131820605;

        public static int ai_empty_description = 2131820606;

        public static int ai_enter_description = 2131820607;

        public static int ai_example = 2131820608;

        public static int ai_export = 2131820609;

        public static int ai_export_watermark = 2131820610;

        public static int ai_generate_again = 2131820613;

        public static int ai_generate_error = 2131820614;

        public static int ai_hint = 2131820649;

        public static int ai_img_img_title = 2131820650;

        public static int ai_jump_failed = 2131820651;

        public static int ai_main_title_photo = 2131820652;

        public static int ai_main_title_word = 2131820653;

        public static int ai_pre_suggestion_1 = 2131820654;

        public static int ai_pre_suggestion_2 = 2131820655;

        public static int ai_pre_suggestion_3 = 2131820656;

        public static int ai_pre_suggestion_4 = 2131820657;

        public static int ai_pre_suggestion_5 = 2131820658;

        public static int ai_pre_suggestion_6 = 2131820659;

        public static int ai_processing_adjusting = 2131820660;

        public static int ai_processing_analyzing = 2131820661;

        public static int ai_processing_creating = 2131820662;

        public static int ai_style_3d = 2131820663;

        public static int ai_style_animal = 2131820664;

        public static int ai_style_city = 2131820665;

        public static int ai_style_colorful = 2131820666;

        public static int ai_style_cyberpunk = 2131820667;

        public static int ai_style_disney = 2131820668;

        public static int ai_style_dream = 2131820669;

        public static int ai_style_epic = 2131820670;

        public static int ai_style_fantastic = 2131820671;

        public static int ai_style_field = 2131820672;

        public static int ai_style_film_lab = 2131820673;

        public static int ai_style_future = 2131820674;

        public static int ai_style_landscapes = 2131820675;

        public static int ai_style_moody = 2131820676;

        public static int ai_style_nothing = 2131820677;

        public static int ai_style_old_school = 2131820678;

        public static int ai_style_sky = 2131820679;

        public static int ai_style_steampunk = 2131820680;

        public static int ai_suggestions = 2131820681;

        public static int ai_text_help = 2131820682;

        public static int ai_time_out = 2131820683;

        private string() {}
    }
}
