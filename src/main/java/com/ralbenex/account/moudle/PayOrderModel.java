/*
 * Response model for a created payment order, returning the order numbers, payInfo and sign
 * fields.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;
import androidx.annotation.NonNull;

public class PayOrderModel extends BaseModel {

    public DataBean data;

    @NonNull
    @Override
    public String toString() {
        // Nests DataBean's text, or prints null when data is absent.
        return "PayOrderModel{" +
                "data=" + data +
                '}';
    }

    public static class DataBean {

        public String orderNo;
        public String outTradeNo;
        public String payInfo;

        /**
         * sign_type and sign_info keep snake_case names while the other fields use camelCase.
         */
        public String sign_type;
        public String sign_info;

        @NonNull
        @Override
        public String toString() {
            // Prints every field, including payInfo and both sign fields, in full.
            return "DataBean{" +
                    "orderNo='" + orderNo + '\'' +
                    ", outTradeNo='" + outTradeNo + '\'' +
                    ", payInfo='" + payInfo + '\'' +
                    ", sign_type='" + sign_type + '\'' +
                    ", sign_info='" + sign_info + '\'' +
                    '}';
        }
    }
}
