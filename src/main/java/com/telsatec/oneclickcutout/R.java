package com.telsatec.oneclickcutout;

public final class R {

    public static final class array {
        public static int one_click_color_array=0x7f030022;

        private array() {
        }
    }

    public static final class color {
        public static int palette_01=0x7f06053c;
        public static int palette_02=0x7f06053d;
        public static int palette_03=0x7f06053e;
        public static int palette_04=0x7f06053f;
        public static int palette_05=0x7f060540;
        public static int palette_06=0x7f060541;
        public static int palette_07=0x7f060542;
        public static int palette_08=0x7f060543;
        public static int palette_09=0x7f060544;
        public static int palette_10=0x7f060545;
        public static int palette_11=0x7f060546;
        public static int palette_12=0x7f060547;
        public static int palette_13=0x7f060548;
        public static int palette_14=0x7f060549;
        public static int palette_15=0x7f06054a;
        public static int palette_16=0x7f06054b;
        public static int palette_17=0x7f06054c;
        public static int palette_18=0x7f06054d;
        public static int palette_19=0x7f06054e;
        public static int palette_20=0x7f06054f;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_one_automatic=0x7f08033d;
        public static int ic_one_automatic_enabled=0x7f08033e;
        public static int ic_one_bg=0x7f08033f;
        public static int ic_one_bg_enabled=0x7f080340;
        public static int ic_one_bg_selected=0x7f080341;
        public static int ic_one_color_picker=0x7f080342;
        public static int ic_one_eraser=0x7f080344;
        public static int ic_one_eraser_enabled=0x7f080345;
        public static int ic_one_magic=0x7f080346;
        public static int ic_one_manual=0x7f080347;
        public static int ic_one_none=0x7f080348;
        public static int ic_one_palette=0x7f080349;
        public static int ic_one_region_erasure=0x7f08034a;
        public static int ic_one_region_erasure_enabled=0x7f08034b;
        public static int ic_one_restore=0x7f08034c;
        public static int ic_one_restore_enabled=0x7f08034d;
        public static int ic_one_soft_disable=0x7f08034e;
        public static int ic_one_soft_enable=0x7f08034f;
        public static int ic_one_stoke=0x7f080350;
        public static int ic_one_stoke_effect_1=0x7f080351;
        public static int ic_one_stoke_effect_2=0x7f080352;
        public static int ic_one_stoke_effect_3=0x7f080353;
        public static int ic_one_stoke_effect_4=0x7f080354;
        public static int ic_one_stoke_effect_default=0x7f080355;
        public static int ic_one_stoke_enabled=0x7f080356;
        public static int icon_one_background=0x7f0804e2;
        public static int icon_one_foreground=0x7f0804e3;

        private drawable() {
        }
    }

    public static final class string {
        public static int one_ai_cutout=0x7f1106fb;
        public static int one_background=0x7f1106fc;
        public static int one_color=0x7f1106fd;
        public static int one_cutout=0x7f1106fe;
        public static int one_denoise=0x7f1106ff;
        public static int one_distance=0x7f110700;
        public static int one_edge=0x7f110701;
        public static int one_erase=0x7f110702;
        public static int one_import_image=0x7f110703;
        public static int one_magic=0x7f110711;
        public static int one_magic_tip=0x7f110712;
        public static int one_new_func_tip_region_erasure=0x7f110713;
        public static int one_offset=0x7f110714;
        public static int one_region_erasure=0x7f110715;
        public static int one_region_erasure_tip=0x7f110716;
        public static int one_restoration=0x7f110717;
        public static int one_size=0x7f110718;
        public static int one_soft=0x7f110719;
        public static int one_stoke=0x7f11071a;
        public static int one_stroke_color_tip=0x7f11071b;
        public static int one_tolerance=0x7f11071c;

        private string() {
        }
    }
}
