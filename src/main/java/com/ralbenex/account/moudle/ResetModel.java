package com.ralbenex.account.moudle;

/**
 * Null when the response has no data object.
 */
public class ResetModel extends BaseModel {

    public DataBean data;

    public static class DataBean {

        public String userName;
        public String userAvatar;
    }
}
