/*
 * Holds store product id strings and groups the subscription ids by billing period. Each
 * isXSubscription check rejects null or empty ids, then tests exact membership in its set. Ids
 * outside the four sets, such as the vip_, permanent and pr_unlock ids, answer false to every
 * check. Day counts and two HTTP status codes are kept here as constants as well.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Set;

public class VipProductIds {
    public static final String VIP_MONTH = "vip_month";
    public static final String VIP_YEAR = "vip_year";
    public static final String VIP_QUARTER = "vip_quarter";
    public static final String PERMANENT_VIP = "pr_vip_permanent";
    public static final String SUB_MONTH = "pr_vip_sub_month";
    public static final String SUB_WEEK = "pr_vip_sub_week";
    public static final String SUB_QUARTER = "pr_vip_sub_quarter";
    public static final String SUB_YEAR = "pr_vip_sub_year";
    public static final String SUB_PROMOTION_YEAR = "pr_vip_sub_promotion_year";
    public static final String SUB_MONTH_FREE_TRIAL_7 = "pr_vip_sub_month_free_trial_7";
    public static final String SUB_MONTH_OFF = "pr_vip_sub_month_off";
    public static final String SUB_YEAR_OFF_50 = "pr_vip_sub_year_0ff_50";
    public static final String SUB_WEEK_HAS_FREE = "pr_vip_sub_week_has_free";
    public static final String SUB_MONTH_NO_FREE = "pr_vip_sub_month_no_free";
    public static final String UNLOCK_BEAUTIFY = "pr_unlock_beautify";
    public static final String UNLOCK_IMAGE_FIX = "pr_unlock_image_fix";
    public static final String UNLOCK_PHOTO_ERASURE = "pr_unlock_photo_erasure";
    public static final String UNLOCK_BLACK_WHITE_COLORING = "pr_unlock_black_white_photo_coloring";
    public static final String UNLOCK_CLARITY_FIX = "pr_unlock_clarity_fix";
    public static final String UNLOCK_REMOVE_BG = "pr_unlock_remove_bg";
    public static final String UNLOCK_HD = "pr_unlock_hd";
    public static final String UNLOCK_PUZZLE = "pr_unlock_puzzle";
    public static final String UNLOCK_WATERMARK = "pr_unlock_watermark";
    public static final String UNLOCK_AI_PAINTING = "pr_unlock_ai_painting";
    public static final String UNLOCK_INSTANT_ERASE_BG = "pr_unlock_instant_erase_bg";
    public static final String AI_EFFECT_ONE = "telsatec.t1.ai_effect_one";
    public static final String AI_EFFECT_TWO = "telsatec.t1.ai_effect_two";
    public static final String AI_EFFECT_THREE = "telsatec.t1.ai_effect_three";
    /**
     * Set.of sets are immutable and share no id here, so an id matches at most one billing period.
     */
    public static final Set<String> YEAR_SKUS = Set.of(SUB_YEAR, SUB_PROMOTION_YEAR, SUB_YEAR_OFF_50);
    public static final Set<String> QUARTER_SKUS = Set.of(SUB_QUARTER);
    public static final Set<String> MONTH_SKUS = Set.of(SUB_MONTH, SUB_MONTH_FREE_TRIAL_7, SUB_MONTH_OFF, SUB_MONTH_NO_FREE);
    public static final Set<String> WEEK_SKUS = Set.of(SUB_WEEK, SUB_WEEK_HAS_FREE);
    public static final int FREE_TRIAL_DAYS = 7;
    public static final int MONTH_DAYS = 30;
    public static final int HALF_YEAR_DAYS = 180;
    public static final int YEAR_DAYS = 365;
    /**
     * HTTP status codes 502 Bad Gateway and 503 Service Unavailable.
     */
    public static final int ERROR_CODE_BAD_GATEWAY = 502;
    public static final int ERROR_CODE_UNAVAILABLE = 503;


    public static boolean isWeekSubscription(String  productId) {
       // TextUtils.isEmpty is true for null and "". The guard matters because contains(null) on a
       // Set.of set throws NullPointerException. The comparison after it is exact and
       // case-sensitive.
       if(android.text.TextUtils.isEmpty(productId)){
           return false;
       }

       return WEEK_SKUS.contains(productId);
    }

    public static boolean isMonthSubscription(String productId) {
        // Same null and empty guard as the week check, for the same reason.
        if(android.text.TextUtils.isEmpty(productId)){
            return false;
        }
        return MONTH_SKUS.contains(productId);
    }

    public static boolean isQuarterSubscription(String productId) {
        if(android.text.TextUtils.isEmpty(productId)){
            return false;
        }
        return QUARTER_SKUS.contains(productId);
    }

    public static boolean isYearSubscription(String productId) {
        if(android.text.TextUtils.isEmpty(productId)){
           return false;
        }

        return YEAR_SKUS.contains(productId);

    }
}
