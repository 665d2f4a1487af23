package unnamed

import android.content.Context
import androidx.activity.ComponentActivity

class TrialOfferPaywall(context: Context) : BasePurchaseFlow() {
    /**
     * Fixed plan. Each amount field matches its text at 1,000,000 per unit: 99990000 is "$99.99"
     * and 49990000 is "$49.99". The 7 is repeated in y, leading and the description call, so
     * change all of them together.
     */
    val trialPlan = DiscountGoods(
        id = "preview",
        distance = 99990000L,
        relevance = 49990000L,
        text = "$99.99",
        position = "$49.99",
        y = 7,
        leading = "免费试用7天",
        strokeWidth = com.ralbenex.commont.R.string.dialog_continue,
        height = DiscountDescriptionHelper.getDiscountDescription(context, true, 7, "$49.99")
    )

    override val pointTagResId: Int
        get() = com.ralbenex.usercenter.R.string.purchase_sub_point_tag

    override val benefitIds: List<Int> = listOf(0, 1, 2, 3)

    override fun onDismiss() {}

    override fun onAttach(activity: ComponentActivity) {}

    override suspend fun fetchPlan(): DiscountGoods = trialPlan

    override suspend fun fetchPlanFor(activity: ComponentActivity): DiscountGoods = trialPlan

    /**
     * Always returns false, with no purchase attempted.
     */
    override suspend fun purchase(activity: ComponentActivity, product: DiscountGoods): Boolean = false

    override fun onDetach(activity: ComponentActivity) {}

    override fun onReset() {}

    override fun onSelect(position: Int) {}
}
