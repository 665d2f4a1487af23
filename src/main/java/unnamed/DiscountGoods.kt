package unnamed

import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable

/**
 * @param id             商品id
 * @param des            商品描述
 * @param price          商品原始价格
 * @param priceStr       商品原始价格文本
 * @param discountPrice  商品折扣价格
 * @param discountPriceStr 商品折扣价格文本
 */
@Immutable
data class DiscountGoods(
    val id: String,
    val price: Long,
    val discountPrice: Long,
    val priceStr: String,
    val discountPriceStr: String,
    val freeTrialDay: Int,
    val freeTrialDes: String,
    @StringRes
    val payBtnTextRes: Int,
    val payBtnTextSubtitle: String = "",
    val des: String,
    val subject: String = "",
    val source: Any? = null
)
