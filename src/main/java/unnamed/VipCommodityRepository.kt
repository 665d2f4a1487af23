/*
 * Loads the three VIP commodities once, pairs each with a purchase count, and caches them.
 * Purchases are started from the top activity. getAllProducts and getCommodity see data only after
 * loadProducts succeeds.
 */
package unnamed

import android.app.Activity
import com.ralbenex.commont.unlockVip.Commodity
import com.ralbenex.photoeraser.PhotoEraserActivity
import kotlin.time.Duration.Companion.seconds

class VipCommodityRepository : CommodityRepository {
    private var commodities : List<AiDeletePrice>? = null

    override fun getAllProducts(): List<AiDeletePrice> = commodities.orEmpty()

    override suspend fun loadProducts(): List<AiDeletePrice> {
        commodities?.let { return it }
        val vipManager = VipManager.getInstance()
        // Waits up to 30 seconds for the store list.
        val list = vipManager.loadCommodities(30.seconds)
        // Anything but exactly three items throws before caching, so the next call tries again.
        if (list == null || list.size != 3) {
            throw Exception("List is null or size is not 3")
        }
        val times = EffectSettings.getLamaPurchaseList()
        if (times == null || times.size != list.size) {
            throw Exception("times is null or size is not " + list.size)
        }
        // Each item takes the purchase count at the same index, and only the second item gets true
        // as its fourth argument.
        commodities = list.mapIndexed { index, item ->
            AiDeletePrice(item.id, times[index].toInt(), item.price, index == 1, item)
        }
        return commodities.orEmpty()
    }

    override suspend fun purchase(product: AiDeletePrice): Boolean {
        try {
            val activity: Activity? = ActivityStack.getTopActivity()
            LogUtils2.e(activity, product)
            // A purchase starts only when the top activity is PhotoEraserActivity. Any exception,
            // including a failed cast of tag, is logged and returns false.
            if (activity is PhotoEraserActivity) {
                LogUtils2.e("pay")
                return VipManager.getInstance().purchaseCommodity(
                    activity, product.tag as Commodity, true
                )
            }
            return false
        } catch (e: Exception) {
            LogUtils2.e(e)
            return false
        }
    }

    override fun getCommodity(tag: Int): AiDeletePrice? {
        // tag is used as a list index. It returns null before loading or when out of range.
        return commodities?.getOrNull(tag)
    }
}
