/*
 * Response model for a subscription order, returning both order numbers and the product id.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;

public class MiSubModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public String outTradeNo;
        public String orderNo;
        public String productId;
    }
}
