/*
 * A purchase flow that serves one fixed trial plan. queryGoods returns the prebuilt trialPlan for
 * any activity, and canPurchase delegates to purchase, which resolves to false without doing
 * anything else. The title comes from a string resource, and the option ids come from a constant
 * list. The lifecycle hooks and onSelect have empty bodies, so restoreState has no visible effect.
 */
package unnamed

import android.content.Context
import androidx.activity.ComponentActivity

class TrialOfferPaywall(context: Context) : BasePurchaseFlow() {
    /**
     * The plan is built once, at construction, and the context is only used here. The description
     * is generated from the same trial length and discounted price string as the fields beside it,
     * so those values must be changed together.
     */
    val trialPlan = DiscountGoods(
        id = "preview",
        price = 99990000L,
        discountPrice = 49990000L,
        priceStr = "$99.99",
        discountPriceStr = "$49.99",
        freeTrialDay = 7,
        freeTrialDes = "免费试用7天",
        payBtnTextRes = com.ralbenex.commont.R.string.dialog_continue,
        des = DiscountDescriptionHelper.getDiscountDescription(context, true, 7, "$49.99")
    )

    val pointTagResId: Int
        get() = com.ralbenex.usercenter.R.string.purchase_sub_point_tag

    /**
     * optionIds hands back these four ids, 0 to 3, in this order.
     */
    val benefitIds: List<Int> = listOf(0, 1, 2, 3)

    override fun titleRes(): Int = pointTagResId

    override fun optionIds(): List<Int> = benefitIds

    override suspend fun queryGoods(activity: ComponentActivity): DiscountGoods = fetchPlanFor(activity)

    override suspend fun canPurchase(activity: ComponentActivity, goods: DiscountGoods): Boolean = purchase(activity, goods)

    override fun restoreState(index: Int) = onSelect(index)

    fun onDismiss() {}

    fun onAttach(activity: ComponentActivity) {}

    suspend fun fetchPlan(): DiscountGoods = trialPlan

    /**
     * The activity is ignored, so every caller gets the same trialPlan instance.
     */
    suspend fun fetchPlanFor(activity: ComponentActivity): DiscountGoods = trialPlan

    suspend fun purchase(activity: ComponentActivity, product: DiscountGoods): Boolean = false

    fun onDetach(activity: ComponentActivity) {}

    fun onReset() {}

    fun onSelect(position: Int) {}
}
