package com.telsatec.aihair;

public final class R {
    public static final class array {
        public static int ai_hair_immobilization_array = 2130903042;
        public static int ai_hair_style_array = 2130903043;
        public static int ai_hari_color_list = 2130903044;

        private array() {}
    }

    public static final class drawable {
        public static int ic_hair_black = 2131231443;
        public static int ic_hair_blone = 2131231444;
        public static int ic_hair_blue = 2131231445;
        public static int ic_hair_brown = 2131231446;
        public static int ic_hair_ginger = 2131231450;
        public static int ic_hair_green = 2131231451;
        public static int ic_hair_grey = 2131231452;
        public static int ic_hair_mask_1 = 2131231453;
        public static int ic_hair_mask_2 = 2131231454;
        public static int ic_hair_mask_3 = 2131231455;
        public static int ic_hair_mask_4 = 2131231456;
        public static int ic_hair_mask_5 = 2131231457;
        public static int ic_hair_mask_6 = 2131231458;
        public static int ic_hair_pink = 2131231459;
        public static int ic_hair_red = 2131231460;
        public static int ic_hair_white = 2131231461;
        public static int ic_hair_yellow = 2131231462;

        private drawable() {}
    }

    public static final class id {
        public static int bottom_compose_view = 2131296492;
        public static int compose_view = 2131296606;
        public static int loading_compose_view = 2131297106;
        public static int proxy_view = 2131297316;
        public static int top_compose_view = 2131297662;

        private id() {}
    }

    public static final class layout {
        public static int activitty_ai_hai = 2131492893;
        public static int activity_ai_hair_compose = 2131492895;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_ai_hair_customize = 2131623953;
        public static int ic_ai_hair_h1 = 2131623954;
        public static int ic_ai_hair_h2 = 2131623955;
        public static int ic_ai_hair_h3 = 2131623956;
        public static int ic_ai_hair_h4 = 2131623957;
        public static int ic_ai_hair_h5 = 2131623958;
        public static int ic_ai_hair_h6 = 2131623959;
        public static int ic_ai_hair_no_color = 2131623960;
        public static int ic_ai_hair_none = 2131623961;
        public static int ic_ai_hair_one_click_try = 2131623962;

        private mipmap() {}
    }

    public static final class string {
        public static int ai_hair_auto_save = 2131820615;
        public static int ai_hair_color = 2131820616;
        public static int ai_hair_color_choose_lomit = 2131820617;
        public static int ai_hair_customize = 2131820618;
        public static int ai_hair_fringe = 2131820619;
        public static int ai_hair_generate = 2131820620;
        public static int ai_hair_immobilization_hairSty = 2131820621;
        public static int ai_hair_immobilization_hairSty1 = 2131820622;
        public static int ai_hair_immobilization_hairSty2 = 2131820623;
        public static int ai_hair_immobilization_hairSty3 = 2131820624;
        public static int ai_hair_immobilization_hairSty4 = 2131820625;
        public static int ai_hair_immobilization_hairSty5 = 2131820626;
        public static int ai_hair_immobilization_hairSty6 = 2131820627;
        public static int ai_hair_must_have = 2131820628;
        public static int ai_hair_next = 2131820629;
        public static int ai_hair_no_hair_detected = 2131820630;
        public static int ai_hair_no_need = 2131820631;
        public static int ai_hair_none = 2131820632;
        public static int ai_hair_one_click_try = 2131820633;
        public static int ai_hair_result_hairSty = 2131820634;
        public static int ai_hair_style = 2131820635;
        public static int ai_hair_style_bob_hair = 2131820636;
        public static int ai_hair_style_braid = 2131820637;
        public static int ai_hair_style_bun = 2131820638;
        public static int ai_hair_style_cornrows = 2131820639;
        public static int ai_hair_style_crew_cut = 2131820640;
        public static int ai_hair_style_long_curly = 2131820641;
        public static int ai_hair_style_long_straight = 2131820642;
        public static int ai_hair_style_mohawk = 2131820643;
        public static int ai_hair_style_no_limit = 2131820644;
        public static int ai_hair_style_pony_tail = 2131820645;
        public static int ai_hair_style_short_curly = 2131820646;
        public static int ai_hair_style_short_straight = 2131820647;
        public static int ai_hair_style_slicked_back = 2131820648;

        private string() {}
    }
}
