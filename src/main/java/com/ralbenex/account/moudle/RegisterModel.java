/*
 * Registration response model whose data object has no fields.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;

public class RegisterModel extends BaseModel {

    public DataBean data;

    public static class DataBean {
    }
}
