package com.ralbenex.accountaervice.moudle;

import androidx.annotation.Keep;

/**
 * The account's phone binding: the bound mobile number, if any, and whether one is bound.
 */
@Keep
public class BindData {
    private String mobile;
    private boolean isBindMobile;

    public String getMobile() {
        return mobile;
    }

    public boolean isBindMobile() {
        return isBindMobile;
    }
}
