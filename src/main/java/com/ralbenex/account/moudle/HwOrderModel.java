/*
 * Response model whose data holds the two order numbers returned for an order.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;

public class HwOrderModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public String outTradeNo;
        public String orderNo;
    }
}
