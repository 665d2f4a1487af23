/*
 * Presenter for subscription back-retain dialogs: it listens for commodity updates from
 * SubscribeManager, builds the retain and best-discount dialog content from cached product prices,
 * and runs the purchase when an offer is taken. The four lateinit fields are set only by those
 * updates. meetsRetainConditions must therefore be true before the query or create methods read
 * them, or they throw UninitializedPropertyAccessException. StackHeadCallback calls are delegated
 * to host.
 */
package unnamed

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.account.newSubscribe.MbServiceDescAct
import com.ralbenex.account.newSubscribe.SubscribeManager
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.billingcommon.retain.BackRetainManager
import com.ralbenex.billingcommon.retain.BestDiscountsContent
import com.ralbenex.billingcommon.retain.RetainContent
import com.ralbenex.commont.R

@Deprecated("因为审核问题，暂时不使用，且现在改为使用新订阅方式，当前代码仅供参考，没有实际使用")
class SubscribeDiscountPresenter(
    private val activity: AppCompatActivity,
    private val host: StackHeadCallback,
    private val subscribeManager: SubscribeManager
) : AutoRenewAgreementBase(activity), DialogHost, StackHeadCallback by host {


    private val freeTrialProductId = "mem_sub_month_free_7"
    private val discountProductId = "mem_sub_month_discount_7"
    private val monthProductId = "mem_sub_month"

    private lateinit var backRetainCommodity: CommodityBean
    private lateinit var bestDiscountsCommodity: CommodityBean

    private lateinit var retainContent: RetainContent
    private lateinit var bestDiscountsContent: BestDiscountsContent

    /**
     * The agreement links are built once, on the first getDiscountList call, and both dialogs
     * share them.
     */
    private val discountItems by lazy {
        queryProducts()
    }

    init {
        // Because the observer is registered in init, dialog content fills in only as the manager
        // reports commodities.
        subscribeManager.setObserver {
            onCommodityUpdate(it)
        }
    }

    override fun meetsRetainConditions(): Boolean {
        return this::backRetainCommodity.isInitialized
                && this::bestDiscountsCommodity.isInitialized
                && this::retainContent.isInitialized
                && this::bestDiscountsContent.isInitialized
    }

    override fun getMemberServiceIntent(): Intent {
        return Intent(activity, MbServiceDescAct::class.java)
    }

    /**
     * A result that is not a Success fails the cast and throws; true means the manager returned no
     * records.
     */
    override suspend fun fetchAgreed(): Boolean {
        val result = subscribeManager.fetchRecords() as ApiResult.Success
        return (result.data as List<*>).isEmpty()
    }

    override suspend fun queryDiscountStatus(): Int {
        return checkRetainCommodity(backRetainCommodity)
    }

    override suspend fun queryBestDiscountStatus(): Int {
        return checkRetainCommodity(bestDiscountsCommodity)
    }

    override suspend fun doRefresh() {
    }

    private fun queryProducts(): List<ClickText> {
        return buildAgreementLinks(activity)
    }


    override fun createRetainInfo(): RetainContent {
        return retainContent
    }

    override fun createBestDiscountInfo(): BestDiscountsContent {
        return bestDiscountsContent
    }

    private fun getDiscountList(): List<ClickText> {
        return discountItems
    }

    /**
     * This needs both the month and discount prices cached, so it runs on either update and only
     * the later of the two can succeed. Example: a month price of 30 and a discount price of 15
     * give (30-15)*100/30 = 50. Any percentage outside 1..99 is rejected.
     */
    private fun checkBestDiscountsContent() {
        try {
            val defaultBean =
                subscribeManager.getCachedProduct(monthProductId) ?: throw IllegalArgumentException("defaultBean is null")
            val discountBean =
                subscribeManager.getCachedProduct(discountProductId) ?: throw IllegalArgumentException("discountBean is null")
            val discountPercentage = ((defaultBean.price - discountBean.price) * 100 / defaultBean.price).toInt()
            if (discountPercentage <= 0 || discountPercentage >= 100) {
                throw IllegalArgumentException("discountPercentage is $discountPercentage")
            }
            bestDiscountsContent = BestDiscountsContent.createBestDiscounts(
                getContext(),
                formatSubMonthTag("￥${discountBean.price}"),
                formatSubMonthTag("￥${defaultBean.price}"),
                discountPercentage,
                getContext().getString(R.string.dialog_continue),
                getDiscountList()
            ).applyPrimaryAgreement()
        } catch (t: Throwable) {
            // Any failure is only logged, which leaves bestDiscountsContent unset, so the retain
            // conditions stay unmet.
            BackRetainManager.error("checkCreateBestDiscountsContent error $t")
        }
    }

    // 返回 0 购买成功，-2 购买失败但已购买，其余为 -1
    private suspend fun checkRetainCommodity(commodityBean: CommodityBean): Int {
        // onClose runs before the purchase and onDismiss runs after it in finally. onDismiss also
        // runs on the early -1 return and when the purchase throws.
        onClose()
        val result = try {
            if (!BillingHolder.getServices().hasPurchased(activity)) {
                return -1
            }
            subscribeManager.purchase(activity, commodityBean, 1)
        } finally {
            onDismiss()
        }
        return if (result) {
            // -2 covers a purchase call that reports failure while the manager still sees an
            // active purchase.
            0
        } else if (subscribeManager.isPurchased()) {
            -2
        } else {
            -1
        }
    }

    private fun onCommodityUpdate(commodityBean: CommodityBean) {
        BackRetainManager.error("commodityBean $commodityBean")
        // The three product ids are distinct, so each update matches at most one branch, and any
        // other id is only logged.
        if (commodityBean.id == freeTrialProductId) {
            val productDetails = subscribeManager.getCachedProduct(commodityBean.id)
            // 必须是有折扣的，才有资格展示挽救弹窗
            if (commodityBean.hasDiscount && productDetails != null && commodityBean.discountDays > 0) {
                backRetainCommodity = commodityBean
                // The dialog shows the cached product's price, not the updated commodity's,
                // together with the discount days.
                retainContent = RetainContent.createRetain(
                    getContext(),
                    commodityBean.discountDays,
                    "￥${productDetails.price}",
                    getContext().getString(R.string.dialog_continue),
                    getDiscountList()
                ).applySecondaryAgreement()
            } else {
                BackRetainManager.error("没有优惠")
            }
        }
        if (commodityBean.id == discountProductId) {
            // The commodity is stored before content building, so it is kept even if building the
            // content then fails.
            bestDiscountsCommodity = commodityBean
            checkBestDiscountsContent()
        }
        if (commodityBean.id == monthProductId) {
            // The month product supplies the regular price that the discount percentage is
            // measured against.
            checkBestDiscountsContent()
        }
    }
}
