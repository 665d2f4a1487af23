package unnamed

import com.ralbenex.accountaervice.moudle.ProductDataV2
import java.math.BigDecimal

/**
 * Display texts of a v2 product for the subscribe page. The v2 product carries its price but no
 * original price, price note or button text: those come back null, so the page shows none and the
 * button falls back to its own default text.
 */
object ProductPriceFormatter {

    /** The price after a yuan sign, without trailing zeros: 12.50 gives "￥12.5". */
    fun getPriceText(v: ProductDataV2): String? =
        "\uffe5" + BigDecimal.valueOf(v.price).stripTrailingZeros().toPlainString()

    fun getOldPriceText(v: ProductDataV2): String? = null

    fun getOldPriceDescription(v: ProductDataV2): String? = null

    fun getButtonTitle(v: ProductDataV2): String? = null
}
