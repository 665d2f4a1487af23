package com.ralbenex.account.moudle;

/**
 * Null when the response has no data object.
 */
public class MiSubModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public String outTradeNo;
        public String orderNo;
        public String productId;
    }
}
