/*
 * Reset response model whose data returns the user's name and avatar.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;

public class ResetModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public String userName;
        public String userAvatar;
    }
}
