package com.telsatec.aiextension;

public final class R {
    public static final class string {
        public static int ai_extension_next_tip = 2131820611;

        public static int ai_extension_tip = 2131820612;

        private string() {}
    }
}
