/*
 * Response model for the product list, together with integer constant groups for product, discount
 * time and discount kinds. Each group is preceded by an empty annotation that is kept only in
 * source and carries no members, so the constants are plain ints with no compile-time check on
 * their values. Each DataBean describes one product and may hold a nested Discount.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ProductListModel extends BaseModel {

    /**
     * Null when the response has no data array.
     */
    public List<DataBean> data;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
    }

    /**
     * Product kinds 0 to 4 run in sequence, and the day and week kinds below jump to 10 and 11,
     * leaving 5 to 9 unused.
     */
    public static final int ProductSingle = 0;
    public static final int ProductMonthly = 1;
    public static final int ProductPackSeason = 2;
    public static final int ProductAnnualSubscription = 3;
    public static final int ProductPermanentMembership = 4;


    public static final int ProductDay = 10;
    public static final int ProductWeek = 11;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DiscountTimeType {
    }

    /**
     * Time units run from 1 (day) to 5 (year), and 0 is not defined in this group.
     */
    public static final int day = 1;
    public static final int week = 2;
    public static final int month = 3;
    public static final int quarter = 4;
    public static final int year = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DiscountType {
    }

    /**
     * Values in this group repeat: FirstMonthOffer equals AnnualMembership (1) and TryItForFree
     * equals PermanentMembership (2), so an int alone cannot tell which name was meant.
     */
    public static final int MonthlyQuarterMembership = 0;
    public static final int AnnualMembership = 1;
    public static final int PermanentMembership = 2;

    public static final int CustomizationFree = 3;
    public static final int FirstMonthOffer = 1;
    public static final int TryItForFree = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface VipType {
    }

    public static class DataBean {

        public String pid;
        public String title;
        public String subject;
        public String subtitle;
        public String productId;
        public int isShow;
        public int vipType;
        public int month;
        public double cost;
        /**
         * Held in addition to vipType, and each is filled separately.
         */
        public int vip_type;
        public int priceType;
        /**
         * Integer flag, kept as an int rather than a boolean.
         */
        public int is_vip_package;
        public double price;
        public int productType;
        /**
         * May be null when no discount is attached.
         */
        public Discount discount;
        public String subGroup;

        @NonNull
        @Override
        public String toString() {
            // Prints every field, including the nested discount through its own toString.
            return "DataBean{" +
                    "pid='" + pid + '\'' +
                    ", title='" + title + '\'' +
                    ", subject='" + subject + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", productId='" + productId + '\'' +
                    ", isShow=" + isShow +
                    ", vipType=" + vipType +
                    ", month=" + month +
                    ", cost=" + cost +
                    ", vip_type=" + vip_type +
                    ", priceType=" + priceType +
                    ", is_vip_package=" + is_vip_package +
                    ", price=" + price +
                    ", productType=" + productType +
                    ", discount=" + discount +
                    ", subGroup='" + subGroup + '\'' +
                    '}';
        }
    }

    /**
     * Discount settings with sample, period and type codes plus string start and end times.
     */
    public static class Discount {

        public int isDiscount;
        public int discountSampleType;
        public int discountSamplePeriod;
        public int discountPeriod;
        public int discountPeriodType;
        public int discountType;
        public double discountPrice;
        public String discountName;
        public String discountDesc;
        public String discountEndTime;
        public String discountStartTime;

        public boolean getIsDiscount() {
            // True only for the value 1, so 0 and any other number give false.
            return isDiscount == 1;
        }


        @NonNull
        @Override
        public String toString() {
            return "Discount{" +
                    "isDiscount=" + isDiscount +
                    ", discountSampleType=" + discountSampleType +
                    ", discountSamplePeriod=" + discountSamplePeriod +
                    ", discountPeriod=" + discountPeriod +
                    ", discountPeriodType=" + discountPeriodType +
                    ", discountType=" + discountType +
                    ", discountPrice=" + discountPrice +
                    ", discountName='" + discountName + '\'' +
                    ", discountDesc='" + discountDesc + '\'' +
                    ", discountEndTime='" + discountEndTime + '\'' +
                    ", discountStartTime='" + discountStartTime + '\'' +
                    '}';
        }
    }
}
