package com.telsatec.aicore;

public final class R {
    public static final class array {
        private array() {}

        public static int ai_core_loading_tip_array = 2130903041;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_ai_core_placeholder = 2131231198;
        public static int ic_ai_core_report = 2131231199;
    }

    public static final class string {
        private string() {}

        public static int ai_core_adjusting = 2131820574;
        public static int ai_core_analyzing = 2131820575;
        public static int ai_core_cancle_queuing_content = 2131820576;
        public static int ai_core_cancle_queuing_title = 2131820577;
        public static int ai_core_creating = 2131820578;
        public static int ai_core_detected_error = 2131820579;
        public static int ai_core_error = 2131820580;
        public static int ai_core_first_queuing = 2131820581;
        public static int ai_core_free_tip = 2131820582;
        public static int ai_core_go_tip_1 = 2131820583;
        public static int ai_core_go_tip_2 = 2131820584;
        public static int ai_core_go_tip_3 = 2131820585;
        public static int ai_core_queuing_is_hot = 2131820586;
        public static int ai_core_queuing_length = 2131820587;
        public static int ai_core_queuing_position = 2131820588;
        public static int ai_core_report = 2131820589;
        public static int ai_core_save_success = 2131820590;
        public static int ai_core_tip_1 = 2131820591;
        public static int ai_core_tip_10 = 2131820592;
        public static int ai_core_tip_11 = 2131820593;
        public static int ai_core_tip_2 = 2131820594;
        public static int ai_core_tip_3 = 2131820595;
        public static int ai_core_tip_4 = 2131820596;
        public static int ai_core_tip_5 = 2131820597;
        public static int ai_core_tip_6 = 2131820598;
        public static int ai_core_tip_7 = 2131820599;
        public static int ai_core_tip_8 = 2131820600;
        public static int ai_core_tip_9 = 2131820601;
        public static int ai_core_vip = 2131820602;
        public static int ai_core_vip_loading = 2131820603;
    }
}
