package com.ralbenex.accountaervice.moudle;

import androidx.annotation.Keep;

/**
 * The account's bindings: the bound mobile number, if any, and whether one is bound; whether a
 * Xiaomi account is bound and its open id.
 */
@Keep
public class BindData {
    private String mobile;
    private boolean isBindMobile;
    private boolean isBindXiaomi;
    private String openIdXiaomi;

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
}
