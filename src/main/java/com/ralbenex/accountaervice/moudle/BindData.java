package com.ralbenex.accountaervice.moudle;

import androidx.annotation.Keep;

/**
 * The account's bindings: the bound mobile number, if any, and whether one is bound; whether a
 * Xiaomi account is bound and its open id; whether WeChat, QQ and Huawei accounts are bound.
 */
@Keep
public class BindData {
    private String mobile;
    private boolean isBindMobile;
    private boolean isBindXiaomi;
    private String openIdXiaomi;
    private boolean isBindWechat;
    private boolean isBindQQ;
    private boolean isBindHuawei;

    public String getMobile() {
        return mobile;
    }

    public boolean isBindMobile() {
        return isBindMobile;
    }

    public boolean isBindXiaomi() {
        return isBindXiaomi;
    }

    public String getOpenIdXiaomi() {
        return openIdXiaomi;
    }

    public boolean isBindWechat() {
        return isBindWechat;
    }

    public boolean isBindQQ() {
        return isBindQQ;
    }

    public boolean isBindHuawei() {
        return isBindHuawei;
    }
}
