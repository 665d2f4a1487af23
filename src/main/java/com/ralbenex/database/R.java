package com.ralbenex.database;

public final class R {
    public static final class string {
        public static int local_language_code = 2131821969;

        private string() {
        }
    }
}
