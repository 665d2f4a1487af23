/*
 * Login response model whose data carries the token and the user's identity fields.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;
import androidx.annotation.NonNull;

public class LoginModel extends BaseModel {

    public DataBean data;

    @NonNull
    @Override
    public String toString() {
        // Prints data through DataBean's own toString, or the text null when data is absent.
        return "LoginModel{" +
                "data=" + data +
                '}';
    }

    public static class DataBean {

        public String token;
        public String userName;
        public String userNo;
        public String userAvatar;
        public String userId;

        @NonNull
        @Override
        public String toString() {
            // Prints token, userName, userNo and userAvatar; userId is not included in this text.
            return "DataBean{" +
                    "token='" + token + '\'' +
                    ", userName='" + userName + '\'' +
                    ", userNo='" + userNo + '\'' +
                    ", userAvatar='" + userAvatar + '\'' +
                    '}';
        }
    }
}
