package unnamed;

import android.content.Context;

import com.ralbenex.usercenter.R;

import org.jetbrains.annotations.NotNull;

/**
 * Picks the localized text that describes a discount offer, filling in the activity price where
 * the chosen text takes it.
 */
public final class DiscountDescriptionHelper {

    @NotNull
    public static final String getDiscountDescription(@NotNull Context context, boolean isVip, int giftDays, @NotNull String activityPrice) {
        // A positive gift-day count selects the free-trial text in both branches, so isVip only
        // changes the no-trial case: VIP users get the unlock text without a price, and others get
        // the no-trial text with the price.
        if (isVip) {
            String discountHasFreeTrialDescriptionVip = giftDays > 0
                    ? StringResolver2.getString(context, R.string.discount_has_freeTrial_des, activityPrice)
                    : StringResolver2.getString(context, com.ralbenex.commont.R.string.unlock_vip_describe);

            return discountHasFreeTrialDescriptionVip;
        }

        String discountWithoutFreeTrialDescription = giftDays > 0
                ? StringResolver2.getString(context, R.string.discount_has_freeTrial_des, activityPrice)
                : StringResolver2.getString(context, R.string.discount_no_freeTrial_des, activityPrice);

        return discountWithoutFreeTrialDescription;
    }

}
