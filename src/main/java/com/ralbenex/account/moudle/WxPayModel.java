/*
 * Payment-parameter model whose fields sit at the top level of the response, not under a data
 * object.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class WxPayModel extends BaseModel {

    public String sign;
    public String noncestr;
    public String prepayid;
    public String partnerid;
    public String appid;
    /**
     * Gson maps the JSON key "package" to this field because package is a reserved word in Java.
     */
    @SerializedName("package")
    public String packageX;
    public String timestamp;

    @NonNull
    @Override
    public String toString() {
        // Prints every field in full, including sign.
        return "WxPayModel{" +
                "sign='" + sign + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", appid='" + appid + '\'' +
                ", packageX='" + packageX + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
