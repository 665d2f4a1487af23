/*
 * Response model for a list of payment records. Each record is a Parcelable DataBean, so it can
 * travel in a Parcel. writeToParcel and both readers move the fields in one fixed order, and
 * isAliSubOrder classifies a record from its pay type code and product id.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

public class PayLogModel extends BaseModel {

    /**
     * Null when the response has no data array.
     */
    public List<DataBean> data;

    public static class DataBean implements Parcelable {

        public String orderNo;
        public double payAmount;
        public String vipType;
        public String payType;
        public int payTypeCode;
        public String payTime;
        public String createTime;
        public String vipPubTime;
        public String validTime;
        public int pid;
        public String payFee;
        public String productId;
        public String orderStatus;
        public int deductType;

        /**
         * Not part of the parcel layout, so a record rebuilt from a Parcel has this field null.
         */
        public String purchase_token;

        public boolean isAliSubOrder(){
            // All three checks must pass. TextUtils.isEmpty covers a null productId, so contains
            // is never reached on null, and the match on "sub" is case-sensitive. Example: code 12
            // with "vip_sub_month" gives true, while code 12 with "vip_month", or code 11 with any
            // id, gives false.
            return payTypeCode == 12 && !TextUtils.isEmpty(productId) && productId.contains("sub");
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written to the parcel.
            return 0;
        }

        /**
         * Refills an existing instance in the same order as the Parcel constructor. The read order
         * and types must match writeToParcel exactly, or every later field is read from the wrong
         * offset.
         */
        public void readFromParcel(Parcel in) {
            orderNo = in.readString();
            payAmount = in.readDouble();
            vipType = in.readString();
            payType = in.readString();
            payTypeCode = in.readInt();
            payTime = in.readString();
            createTime = in.readString();
            vipPubTime = in.readString();
            validTime = in.readString();
            pid = in.readInt();
            payFee = in.readString();
            productId = in.readString();
            orderStatus = in.readString();
            deductType = in.readInt();
        }

        @NonNull
        @Override
        public String toString() {
            return "DataBean{" +
                    "orderNo='" + orderNo + '\'' +
                    ", payAmount=" + payAmount +
                    ", vipType='" + vipType + '\'' +
                    ", payType='" + payType + '\'' +
                    ", payTypeCode=" + payTypeCode +
                    ", payTime='" + payTime + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", vipPubTime='" + vipPubTime + '\'' +
                    ", validTime='" + validTime + '\'' +
                    ", pid=" + pid +
                    ", payFee='" + payFee + '\'' +
                    ", productId='" + productId + '\'' +
                    ", orderStatus='" + orderStatus + '\'' +
                    ", deductType=" + deductType +
                    ", purchase_token='" + purchase_token + '\'' +
                    '}';
        }

        /**
         * Used to rebuild records and arrays from a Parcel, and newArray returns an array of nulls
         * of the given size.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order: String, double, three Strings, int, four Strings, int, three Strings,
            // int. Both readers must follow this order.
            dest.writeString(orderNo);
            dest.writeDouble(payAmount);
            dest.writeString(vipType);
            dest.writeString(payType);
            dest.writeInt(payTypeCode);
            dest.writeString(payTime);
            dest.writeString(createTime);
            dest.writeString(vipPubTime);
            dest.writeString(validTime);
            dest.writeInt(pid);
            dest.writeString(payFee);
            dest.writeString(productId);
            dest.writeString(orderStatus);
            dest.writeInt(deductType);
        }

        /**
         * Declared explicitly because adding the Parcel constructor removes Java's implicit
         * no-argument constructor.
         */
        public DataBean() {
        }

        /**
         * Mirrors readFromParcel, so any change to the field order has to be made here, there and
         * in writeToParcel together.
         */
        public DataBean(Parcel in) {
            orderNo = in.readString();
            payAmount = in.readDouble();
            vipType = in.readString();
            payType = in.readString();
            payTypeCode = in.readInt();
            payTime = in.readString();
            createTime = in.readString();
            vipPubTime = in.readString();
            validTime = in.readString();
            pid = in.readInt();
            payFee = in.readString();
            productId = in.readString();
            orderStatus = in.readString();
            deductType = in.readInt();
        }
    }
}
