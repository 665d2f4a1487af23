package com.ralbenex.puzzle;

public final class R {
    public static final class array {
        private array() {
        }

        public static int puzzle_color_array = 0x7f030025;
        public static int puzzle_ratio_icon = 0x7f030026;
        public static int puzzle_ratio_name = 0x7f030027;
    }

    public static final class color {
        private color() {
        }

        public static int layout_add = 0x7f0601aa;
        public static int palette_01 = 0x7f06053c;
        public static int palette_02 = 0x7f06053d;
        public static int palette_03 = 0x7f06053e;
        public static int palette_04 = 0x7f06053f;
        public static int palette_05 = 0x7f060540;
        public static int palette_06 = 0x7f060541;
        public static int palette_07 = 0x7f060542;
        public static int palette_08 = 0x7f060543;
        public static int palette_09 = 0x7f060544;
        public static int palette_10 = 0x7f060545;
        public static int palette_11 = 0x7f060546;
        public static int palette_12 = 0x7f060547;
        public static int palette_13 = 0x7f060548;
        public static int palette_14 = 0x7f060549;
        public static int palette_15 = 0x7f06054a;
        public static int palette_16 = 0x7f06054b;
        public static int palette_17 = 0x7f06054c;
        public static int palette_18 = 0x7f06054d;
        public static int palette_19 = 0x7f06054e;
        public static int palette_20 = 0x7f06054f;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_puzzle_add_photo = 0x7f0803b2;
        public static int ic_puzzle_add_photo_grey = 0x7f0803b3;
        public static int ic_puzzle_background = 0x7f0803b4;
        public static int ic_puzzle_border = 0x7f0803b5;
        public static int ic_puzzle_delete = 0x7f0803b6;
        public static int ic_puzzle_expand = 0x7f0803b7;
        public static int ic_puzzle_filter = 0x7f0803b8;
        public static int ic_puzzle_flip_h = 0x7f0803b9;
        public static int ic_puzzle_flip_v = 0x7f0803ba;
        public static int ic_puzzle_layout = 0x7f0803bb;
        public static int ic_puzzle_layout_2a = 0x7f0803bc;
        public static int ic_puzzle_layout_2b = 0x7f0803bd;
        public static int ic_puzzle_layout_2c = 0x7f0803be;
        public static int ic_puzzle_layout_2d = 0x7f0803bf;
        public static int ic_puzzle_layout_2e = 0x7f0803c0;
        public static int ic_puzzle_layout_2f = 0x7f0803c1;
        public static int ic_puzzle_layout_2g = 0x7f0803c2;
        public static int ic_puzzle_layout_2h = 0x7f0803c3;
        public static int ic_puzzle_layout_3a = 0x7f0803c4;
        public static int ic_puzzle_layout_3b = 0x7f0803c5;
        public static int ic_puzzle_layout_3c = 0x7f0803c6;
        public static int ic_puzzle_layout_3d = 0x7f0803c7;
        public static int ic_puzzle_layout_3e = 0x7f0803c8;
        public static int ic_puzzle_layout_3f = 0x7f0803c9;
        public static int ic_puzzle_layout_3g = 0x7f0803ca;
        public static int ic_puzzle_layout_3h = 0x7f0803cb;
        public static int ic_puzzle_layout_3i = 0x7f0803cc;
        public static int ic_puzzle_layout_3j = 0x7f0803cd;
        public static int ic_puzzle_layout_4a = 0x7f0803ce;
        public static int ic_puzzle_layout_4b = 0x7f0803cf;
        public static int ic_puzzle_layout_4c = 0x7f0803d0;
        public static int ic_puzzle_layout_4d = 0x7f0803d1;
        public static int ic_puzzle_layout_4e = 0x7f0803d2;
        public static int ic_puzzle_layout_4f = 0x7f0803d3;
        public static int ic_puzzle_layout_4g = 0x7f0803d4;
        public static int ic_puzzle_layout_4h = 0x7f0803d5;
        public static int ic_puzzle_layout_5a = 0x7f0803d6;
        public static int ic_puzzle_layout_5b = 0x7f0803d7;
        public static int ic_puzzle_layout_5c = 0x7f0803d8;
        public static int ic_puzzle_layout_5d = 0x7f0803d9;
        public static int ic_puzzle_layout_5e = 0x7f0803da;
        public static int ic_puzzle_layout_5f = 0x7f0803db;
        public static int ic_puzzle_layout_5g = 0x7f0803dc;
        public static int ic_puzzle_layout_5h = 0x7f0803dd;
        public static int ic_puzzle_layout_6a = 0x7f0803de;
        public static int ic_puzzle_layout_6b = 0x7f0803df;
        public static int ic_puzzle_layout_6c = 0x7f0803e0;
        public static int ic_puzzle_layout_6d = 0x7f0803e1;
        public static int ic_puzzle_layout_6e = 0x7f0803e2;
        public static int ic_puzzle_layout_7a = 0x7f0803e3;
        public static int ic_puzzle_layout_7b = 0x7f0803e4;
        public static int ic_puzzle_layout_7c = 0x7f0803e5;
        public static int ic_puzzle_layout_7d = 0x7f0803e6;
        public static int ic_puzzle_layout_7e = 0x7f0803e7;
        public static int ic_puzzle_layout_8a = 0x7f0803e8;
        public static int ic_puzzle_layout_8b = 0x7f0803e9;
        public static int ic_puzzle_layout_8c = 0x7f0803ea;
        public static int ic_puzzle_layout_8d = 0x7f0803eb;
        public static int ic_puzzle_layout_8e = 0x7f0803ec;
        public static int ic_puzzle_layout_9a = 0x7f0803ed;
        public static int ic_puzzle_layout_9b = 0x7f0803ee;
        public static int ic_puzzle_layout_9c = 0x7f0803ef;
        public static int ic_puzzle_layout_9d = 0x7f0803f0;
        public static int ic_puzzle_layout_9e = 0x7f0803f1;
        public static int ic_puzzle_pick_color = 0x7f0803f2;
        public static int ic_puzzle_quit = 0x7f0803f3;
        public static int ic_puzzle_ratio = 0x7f0803f4;
        public static int ic_puzzle_ratio_16and9 = 0x7f0803f5;
        public static int ic_puzzle_ratio_2and3 = 0x7f0803f6;
        public static int ic_puzzle_ratio_3and2 = 0x7f0803f7;
        public static int ic_puzzle_ratio_3and4 = 0x7f0803f8;
        public static int ic_puzzle_ratio_4and3 = 0x7f0803f9;
        public static int ic_puzzle_ratio_9and16 = 0x7f0803fa;
        public static int ic_puzzle_ratio_cover = 0x7f0803fb;
        public static int ic_puzzle_ratio_header = 0x7f0803fc;
        public static int ic_puzzle_ratio_portrait = 0x7f0803fd;
        public static int ic_puzzle_ratio_post = 0x7f0803fe;
        public static int ic_puzzle_ratio_post2 = 0x7f0803ff;
        public static int ic_puzzle_ratio_post3 = 0x7f080400;
        public static int ic_puzzle_ratio_square = 0x7f080401;
        public static int ic_puzzle_ratio_story = 0x7f080402;
        public static int ic_puzzle_ratio_youtube = 0x7f080403;
        public static int ic_puzzle_replace = 0x7f080404;
        public static int ic_puzzle_select_color = 0x7f080405;
        public static int ic_puzzle_select_none = 0x7f080406;
        public static int ic_puzzle_selected = 0x7f080407;
        public static int ic_puzzle_top_vip = 0x7f080408;
        public static int ic_puzzle_trant = 0x7f080409;
    }

    public static final class string {
        private string() {
        }

        public static int background = 0x7f110113;
        public static int bg_import_album = 0x7f11014a;
        public static int border = 0x7f11016f;
        public static int cover = 0x7f1101d2;
        public static int delete = 0x7f1101e3;
        public static int filters = 0x7f11030e;
        public static int finger_tip = 0x7f11030f;
        public static int flip_h = 0x7f110311;
        public static int flip_v = 0x7f110312;
        public static int graffiti = 0x7f110383;
        public static int header = 0x7f1103a9;
        public static int layout = 0x7f110526;
        public static int layout_2a = 0x7f110527;
        public static int layout_2b = 0x7f110528;
        public static int layout_2c = 0x7f110529;
        public static int layout_2d = 0x7f11052a;
        public static int layout_2e = 0x7f11052b;
        public static int layout_2f = 0x7f11052c;
        public static int layout_2g = 0x7f11052d;
        public static int layout_2h = 0x7f11052e;
        public static int layout_3a = 0x7f11052f;
        public static int layout_3b = 0x7f110530;
        public static int layout_3c = 0x7f110531;
        public static int layout_3d = 0x7f110532;
        public static int layout_3e = 0x7f110533;
        public static int layout_3f = 0x7f110534;
        public static int layout_3g = 0x7f110535;
        public static int layout_3h = 0x7f110536;
        public static int layout_3i = 0x7f110537;
        public static int layout_3j = 0x7f110538;
        public static int layout_4a = 0x7f110539;
        public static int layout_4b = 0x7f11053a;
        public static int layout_4c = 0x7f11053b;
        public static int layout_4d = 0x7f11053c;
        public static int layout_4e = 0x7f11053d;
        public static int layout_4f = 0x7f11053e;
        public static int layout_4g = 0x7f11053f;
        public static int layout_4h = 0x7f110540;
        public static int layout_5a = 0x7f110541;
        public static int layout_5b = 0x7f110542;
        public static int layout_5c = 0x7f110543;
        public static int layout_5d = 0x7f110544;
        public static int layout_5e = 0x7f110545;
        public static int layout_5f = 0x7f110546;
        public static int layout_5g = 0x7f110547;
        public static int layout_5h = 0x7f110548;
        public static int layout_6a = 0x7f110549;
        public static int layout_6b = 0x7f11054a;
        public static int layout_6c = 0x7f11054b;
        public static int layout_6d = 0x7f11054c;
        public static int layout_6e = 0x7f11054d;
        public static int layout_7a = 0x7f11054e;
        public static int layout_7b = 0x7f11054f;
        public static int layout_7c = 0x7f110550;
        public static int layout_7d = 0x7f110551;
        public static int layout_7e = 0x7f110552;
        public static int layout_8a = 0x7f110553;
        public static int layout_8b = 0x7f110554;
        public static int layout_8c = 0x7f110555;
        public static int layout_8d = 0x7f110556;
        public static int layout_8e = 0x7f110557;
        public static int layout_9a = 0x7f110558;
        public static int layout_9b = 0x7f110559;
        public static int layout_9c = 0x7f11055a;
        public static int layout_9d = 0x7f11055b;
        public static int layout_9e = 0x7f11055c;
        public static int margin = 0x7f11060f;
        public static int portrait = 0x7f11075f;
        public static int post = 0x7f110760;
        public static int pure_color = 0x7f110782;
        public static int radius = 0x7f110795;
        public static int ratio = 0x7f110798;
        public static int ratio16and9 = 0x7f1107a4;
        public static int ratio2and3 = 0x7f1107a5;
        public static int ratio3and2 = 0x7f1107a6;
        public static int ratio3and4 = 0x7f1107a7;
        public static int ratio4and3 = 0x7f1107a8;
        public static int ratio9and16 = 0x7f1107a9;
        public static int replace = 0x7f1107b2;
        public static int spacing = 0x7f110880;
        public static int square = 0x7f1108a7;
        public static int story = 0x7f1108b7;
        public static int texture = 0x7f1108d1;
        public static int youtube = 0x7f110993;
    }
}
