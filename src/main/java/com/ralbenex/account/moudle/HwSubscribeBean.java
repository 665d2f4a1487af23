/*
 * Plain subscription holder; unlike the other models it does not extend BaseModel.
 */
package com.ralbenex.account.moudle;

public class HwSubscribeBean {

    public String subscriptionId;
    public String developerPayload;
    public int kind;
    public String productId;
    public String purchaseToken;


}
