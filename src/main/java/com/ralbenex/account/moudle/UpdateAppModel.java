/*
 * Response model for an app update check, carrying update URL, version strings, flags and a
 * description.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;

public class UpdateAppModel extends BaseModel{

    public DataBean data;

    @Override
    public String toString() {
        // Adds code and msg from BaseModel's getters to the data text, so one log line shows both
        // the status and the payload.
        return "UpdateAppModel{" +
                "data=" + data +
                ", code=" + getCode() +
                ", msg='" + getMsg() + '\'' +
                '}';
    }

    public static class DataBean {

        public String updateUrl;
        public String lastVersion;
        /**
         * Versions are kept as strings, so any ordering between them is left to whatever code
         * reads them.
         */
        public String minVersion;
        /**
         * forceUpdate and isUpdate are ints rather than booleans.
         */
        public int forceUpdate;
        public int isUpdate;
        public String updateDesc;

        @Override
        public String toString() {
            return "DataBean{" +
                    "updateUrl='" + updateUrl + '\'' +
                    ", lastVersion='" + lastVersion + '\'' +
                    ", minVersion='" + minVersion + '\'' +
                    ", forceUpdate=" + forceUpdate +
                    ", isUpdate=" + isUpdate +
                    ", updateDesc='" + updateDesc + '\'' +
                    '}';
        }
    }
}
