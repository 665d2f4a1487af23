/*
 * Response model for a product list. @Keep keeps the class from being removed or renamed when the
 * code is shrunk, and each list entry carries pricing fields and an optional nested Discount.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;

import unnamed.NonNull2;

@Keep
public class LoginStatusListModel extends BaseModel {

    /**
     * One DataBean per product, and the list is null when the response carries no data array.
     */
    public List<DataBean> data;

    public static class DataBean {

        /**
         * vipType and vip_type are separate fields, each filled independently.
         */
        public int vipType;
        public int month;
        public double cost;
        public String pid;
        public String title;
        public String subtitle;
        public String subject;
        public String productId;
        public int priceType;
        /**
         * May be null, and toString then prints discount=null.
         */
        public Discount discount;
        public double price;
        public int productType;
        public int vip_type;
        public int isShow;
        public String subGroup;

        @NonNull2
        @Override
        public String toString() {
            // Prints most fields; isShow and subGroup are not included.
            return "DataBean{" +
                    "vipType=" + vipType +
                    ", month=" + month +
                    ", title='" + title + '\'' +
                    ", cost=" + cost +
                    ", pid='" + pid + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", subject='" + subject + '\'' +
                    ", vip_type=" + vip_type +
                    ", productId='" + productId + '\'' +
                    ", priceType=" + priceType +
                    ", discount=" + discount +
                    ", price=" + price +
                    ", productType=" + productType +
                    '}';
        }
    }

    /**
     * Discount settings for one product, with the flag stored as an int.
     */
    public static class Discount {

        public int isDiscount;
        public int discountPeriod;
        public int discountPeriodType;
        public String startTime;
        public String endTime;
        public double price;
        public String name;


        public boolean getIsDiscount() {
            // Only the value 1 counts as a discount. For example, 1 gives true, while 0 or 2 gives
            // false.
            return isDiscount == 1;
        }


        @NonNull
        @Override
        public String toString() {
            return "Discount{" +
                    "discountPeriod=" + discountPeriod +
                    ", discountPeriodType=" + discountPeriodType +
                    ", endTime='" + endTime + '\'' +
                    ", isDiscount=" + isDiscount +
                    ", name='" + name + '\'' +
                    ", price=" + price +
                    ", startTime='" + startTime + '\'' +
                    '}';
        }
    }
}
