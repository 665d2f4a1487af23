/*
 * Response model for a bind-status request. It holds a set of per-provider bound flags, two
 * provider openid strings and the bound mobile number.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;
import androidx.annotation.NonNull;

public class BindStatusModel extends BaseModel {

    /**
     * Null when the response carries no data object.
     */
    public DataBean data;

    public static class DataBean {

        public boolean isBindQQ;
        public boolean isBindMobile;
        public boolean isBindHuawei;
        public boolean isBindWechat;
        public boolean isBindXiaomi;
        /**
         * Each provider has its own openid field, and neither one is tied to the boolean flags
         * above.
         */
        public String miOpenid;
        public String hwOpenid;
        public String mobile;

        @NonNull
        @Override
        public String toString() {
            // Prints every field, with string values in quotes, so a null string appears as
            // 'null'.
            return "DataBean{" +
                    "isBindQQ=" + isBindQQ +
                    ", isBindMobile=" + isBindMobile +
                    ", isBindHuawei=" + isBindHuawei +
                    ", isBindWechat=" + isBindWechat +
                    ", isBindXiaomi=" + isBindXiaomi +
                    ", miOpenid='" + miOpenid + '\'' +
                    ", hwOpenid='" + hwOpenid + '\'' +
                    ", mobile='" + mobile + '\'' +
                    '}';
        }
    }
}
