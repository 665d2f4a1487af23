package unnamed

import android.app.Activity
import androidx.activity.ComponentActivity
import com.ralbenex.account.newSubscribe.ActivityResultCallbackDeferred
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.accountaervice.moudle.ProductDataV2
import kotlinx.coroutines.delay

/**
 * One pay channel (or a group of them, see [CompositeProductHandler]): which pay types it takes,
 * which products it takes for a pay type, and the purchase itself. Results are [ApiResult]s whose
 * code 0 means paid; every other code is a failure.
 */
interface PayResultHandler {

    /** The product group this handler lists by default (null: the server's default group). */
    fun getType(): Int?

    /** Whether this handler pays with the given pay type (1 Alipay, 2 WeChat Pay). */
    fun accepts(code: Int): Boolean

    /** Whether this handler takes [v] with pay type [code]; by default every product of a type it accepts. */
    fun registerHandler(v: ProductDataV2, code: Int): Boolean = accepts(code)

    /** Extra values this handler attaches to the commodity built from [bean]. */
    fun extraParams(bean: ProductDataV2): Map<String, String> = emptyMap()

    suspend fun purchase(
        activity: ComponentActivity,
        bean: CommodityBean,
        code: Int,
        callback: ActivityResultCallbackDeferred?
    ): ApiResult<Unit>

    /** Whether a purchase may start from [activity] now: it must still be showing. */
    fun canPurchase(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed

    /** The key a product is known by: its product id, else its numeric id, else "". */
    fun productKey(v: ProductDataV2): String = v.productId ?: v.pid ?: ""

    fun failure(code: Int, message: String? = null, t: Throwable? = null): ApiResult<Unit> =
        ApiResult.Failure(code, message ?: t?.message, t)

    /** Code 0 is the paid result; any other code a failure. */
    fun failWithCode(code: Int): ApiResult<Unit> =
        if (code == 0) ApiResult.Success(0, null, Unit) else failure(code)

    fun failWithCodeMessage(code: Int, message: String? = null, throwable: Throwable? = null): ApiResult<Unit> =
        if (code == 0) ApiResult.Success(0, message, Unit) else failure(code, message, throwable)

    /** A failure with no code of its own (-1), e.g. a cancelled payment. */
    fun failWithMessage(message: String? = null, throwable: Throwable? = null): ApiResult<Unit> =
        failure(-1, message, throwable)

    /** A failure of another result type with the same code, message and error. */
    fun <T> copyFailure(failure: ApiResult<*>): ApiResult<T> =
        ApiResult.Failure(failure.code, failure.message, (failure as? ApiResult.Failure)?.error)

    fun <T> ApiResult.Failure<*>.copyFailure(): ApiResult<T> = copyFailure(this)

    /** Asks the server whether the order [orderNo] was paid. */
    suspend fun checkCrackPay(orderNo: String): Boolean =
        ProductRecordRepository.verify(orderNo) is ApiResult.Success

    /**
     * For payments without an order to query (signing): re-reads the member state from the server
     * up to three times, two seconds apart, and reports whether the account is now VIP.
     */
    suspend fun waitForDelay(): Boolean {
        repeat(3) {
            delay(2000L)
            if (LoginRepository.getMemberData() is ApiResult.Success && VipManager.getInstance().isVip()) {
                return true
            }
        }
        return false
    }
}
