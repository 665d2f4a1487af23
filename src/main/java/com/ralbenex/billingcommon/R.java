package com.ralbenex.billingcommon;

public final class R {

    public static final class mipmap {
        public static int bg_discount = 2131623936;
        public static int ic_arrow = 2131623967;
        public static int ic_big_crown = 2131623971;
        public static int ic_retain_close = 2131623974;
        private mipmap() {
        }
    }

    public static final class string {
        public static int br_best_discounts_content = 2131820923;
        public static int br_best_discounts_desc = 2131820924;
        public static int br_congratulations = 2131820925;
        public static int br_desc = 2131820926;
        public static int br_free_tag = 2131820927;
        public static int br_off_1 = 2131820928;
        public static int br_off_2 = 2131820929;
        public static int goods_vip = 2131821442;
        public static int inapp_permanent_title = 2131821647;
        public static int label_purchase_error_1 = 2131821800;
        public static int label_purchase_error_2 = 2131821801;
        public static int label_purchase_error_3 = 2131821802;
        public static int label_purchase_error_4 = 2131821803;
        public static int label_purchase_error_5 = 2131821804;
        public static int label_purchase_error_6 = 2131821805;
        public static int label_purchase_error_7 = 2131821806;
        public static int label_purchase_error_8 = 2131821807;
        public static int label_purchase_error_f1 = 2131821808;
        public static int label_purchase_error_f2 = 2131821809;
        public static int label_purchase_error_f3 = 2131821810;
        public static int label_purchase_init_err = 2131821811;
        public static int label_purchase_pay_fail = 2131821812;
        public static int label_purchase_sub_err = 2131821813;
        public static int label_purchase_sub_restore = 2131821814;
        public static int label_purchase_sub_restore_fail = 2131821815;
        public static int label_purchase_sub_success = 2131821816;
        public static int paying = 2131822380;
        public static int retryable_message1 = 2131822539;
        public static int retryable_message2 = 2131822540;
        public static int retryable_message3 = 2131822541;
        public static int retryable_message4 = 2131822542;
        public static int sub_free_tag = 2131822777;
        public static int sub_half_year_tag = 2131822778;
        public static int sub_half_year_title = 2131822779;
        public static int sub_month_tag = 2131822781;
        public static int sub_month_title = 2131822782;
        public static int sub_tag_saving = 2131822783;
        public static int sub_week_tag = 2131822784;
        public static int sub_week_title = 2131822785;
        public static int sub_year_tag = 2131822786;
        public static int sub_year_title = 2131822787;
        public static int subsequently = 2131822789;
        private string() {
        }
    }
}
