/*
 * Runs a payment for a CommodityBean when the pay type is 2 and the product is not a subscription.
 * It fetches an order from ProductRecordRepository and decodes the order's pay info as JSON into a
 * WxPayModel. It then suspends until WxPayApi reports the outcome through WxPayCallback. Thrown
 * errors become an ApiResult failure instead of propagating.
 */
package unnamed

import androidx.activity.ComponentActivity
import com.ralbenex.account.moudle.WxPayModel
import com.ralbenex.account.newSubscribe.ActivityResultCallbackDeferred
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.accountaervice.moudle.ProductDataV2
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 微信支付处理器
 */
class PurchaseHandler(private val type: Int?) : PayResultHandler {

    override fun getType(): Int? = type

    fun isSubscriptionType(payType: Int): Boolean = payType == 2

    /**
     * A code is accepted only when it equals 2.
     */
    override fun accepts(code: Int): Boolean = isSubscriptionType(code)

    /**
     * Needs pay type 2 and a product whose isSub is false; for example, a subscription product
     * with pay type 2 yields false.
     */
    fun isSupportedProduct(product: ProductDataV2, payType: Int): Boolean =
        isSubscriptionType(payType) && !product.isSub

    override fun registerHandler(v: ProductDataV2, code: Int): Boolean = isSupportedProduct(v, code)

    override suspend fun purchase(
        activity: ComponentActivity,
        bean: CommodityBean,
        code: Int,
        callback: ActivityResultCallbackDeferred?
    ): ApiResult<Unit> = payWithRetry(activity, bean, code, callback)

    suspend fun payWithRetry(
        activity: ComponentActivity,
        product: CommodityBean,
        payType: Int,
        launcherDeferred: ActivityResultCallbackDeferred?
    ): ApiResult<Unit> {
        // Any throwable from the purchase flow becomes a failure: CancellationException maps to
        // failWithMessage, and anything else maps to code -100.
        return runCatching { purchaseCoroutine(activity, product) }
            .getOrElse { error ->
                if (error is CancellationException) failWithMessage(throwable = error) else failWithCodeMessage(-100, throwable = error)
            }
    }


    private suspend fun purchaseCoroutine(
        activity: ComponentActivity,
        data: CommodityBean
    ): ApiResult<Unit> {
        // The order is requested with the bean id and the constant 2; a repository failure is
        // returned through copyFailure.
        val getResult = ProductRecordRepository.getOrder(data.id, 2)
        val order = when (getResult) {
            is ApiResult.Success -> getResult.data
            is ApiResult.Failure -> return getResult.copyFailure()
        }
        val payInfo = order.payInfo
        val orderNo = order.orderNo
        // Both fields must be non-empty, since payInfo feeds Gson and orderNo is passed to
        // checkCrackPay.
        if (payInfo.isNullOrEmpty() || orderNo.isNullOrEmpty()) return failWithCodeMessage(-100)
        val payModel: WxPayModel = Gson().fromJson(payInfo, WxPayModel::class.java)

        // Suspends until WxPayCallback resumes with true on success or false on error; a null
        // prepayid is sent as an empty string.
        val isSuccess = suspendCancellableCoroutine { continuation ->
            WxPayApi.sendPayRequest(
                activity,
                2,
                WxPayCallback(continuation),
                AppModuleInitializer.jniKey,
                payModel.appid,
                payModel.partnerid,
                payModel.prepayid ?: "",
                payModel.noncestr,
                payModel.timestamp,
                payModel.packageX,
                payModel.sign
            )
        }

        // A reported payment error ends with code -200 and skips checkCrackPay.
        if (!isSuccess) return failWithCodeMessage(-200)

        checkCrackPay(orderNo)
        return failWithCode(0)
    }

}
