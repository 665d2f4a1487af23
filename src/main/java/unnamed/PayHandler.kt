/*
 * Runs Alipay payments for a commodity and turns every outcome into an ApiResult<Unit>.
 * payWithRetry picks a flow from bean.type: type 0 goes through payWithSignQuery, which reads the
 * signing type from a fetched order, and any other type goes through payCommodity. Both flows
 * usually end in payOrder, which calls PayTask.payV2 and checks the raw result with JniUtils. It
 * then confirms the payment by polling with waitForDelay or by querying the order with
 * checkCrackPay. Failures come back as ApiResult codes instead of exceptions.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.alipay.sdk.app.PayTask
import com.ralbenex.account.newSubscribe.ActivityResultCallbackDeferred
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.commont.jni.JniUtils
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 支付宝支付实现
 * 根据 bean.type 区分两种支付流程：
 * - 0：签约支付（需要从订单获取支付信息，含签约流程）
 * - 其他：一次性支付
 */
class PayHandler(private val code: Int?) : PayResultHandler {

    fun getCode(): Int? = code

    override fun getType(): Int? = getCode()

    /**
     * Only payment type 1 is accepted, and accepts delegates to this check.
     */
    fun isSupportedPayType(payType: Int): Boolean = payType == 1

    override fun accepts(code: Int): Boolean = isSupportedPayType(code)

    override suspend fun purchase(
        activity: ComponentActivity,
        bean: CommodityBean,
        code: Int,
        callback: ActivityResultCallbackDeferred?
    ): ApiResult<Unit> = payWithRetry(activity, bean, code, callback)

    /**
     * Any throwable from either flow becomes a failure result, so callers only see ApiResult
     * values.
     */
    suspend fun payWithRetry(
        activity: ComponentActivity,
        bean: CommodityBean,
        reqType: Int,
        activityResultCallbackDeferred: ActivityResultCallbackDeferred?
    ): ApiResult<Unit> {
        return try {
            if (bean.type == 0) {
                // 签约支付流程（含签约查询和跳转支付宝）
                payWithSignQuery(activity, bean, activityResultCallbackDeferred)
            } else {
                // 一次性支付流程
                payCommodity(activity, bean)
            }
        } catch (throwable: Throwable) {
            // Cancellation maps to failWithMessage without a code, and all other throwables map to
            // code -100.
            if (throwable is CancellationException) {
                failWithMessage(throwable = throwable)
            } else {
                failWithCodeMessage(-100, throwable = throwable)
            }

        }
    }

    /**
     * isSign and the presence of both order numbers decide how a passed result is confirmed, and
     * checkCrack decides whether it is confirmed at all.
     */
    suspend fun payOrder(
        activity: ComponentActivity,
        payInfo: String?,
        isSign: Boolean,
        orderNo: String?,
        outTradeNo: String?,
        checkCrack: Boolean,
    ): ApiResult<Unit> {
        // A null or blank pay string fails with -200 before the payment SDK is called.
        if (payInfo.isNullOrBlank()) {
            return failWithCodeMessage(-200)
        }

        var payResult: String? = null

        // payV2 runs on the IO dispatcher and its result map is checked on Main. payResult is
        // assigned inside the lambda and read after it returns.
        val isCrackPay = withContext(Dispatchers.IO) {
            val payTask = PayTask(activity)
            LogUtils2.e3("=============开始")
            val payResultMap = payTask.payV2(payInfo, true)
            LogUtils2.e3("=============结束")
            withContext(Dispatchers.Main) {
                val crackChecker = CrackChecker(payResultMap)
                payResult = crackChecker.checkResult()
                val resultStatus = payResult
                resultStatus != null && JniUtils.isCrackPay(resultStatus)
            }
        }

        // If the JNI check rejects the result, a failure code comes from the result string. "6001"
        // gives -987456746, "4000" gives 4000, and null or a non-numeric value such as "abc" gives
        // -300.
        if (!isCrackPay) {
            val isUserCanceled = payResult == "6001"
                    val payResultString =
                JniUtils.payResultString(payResult, Locale.getDefault().language == Locale.SIMPLIFIED_CHINESE.language)
            val code = if (isUserCanceled) -987456746 else payResult?.toIntOrNull() ?: -300
            return failWithCodeMessage(code, message = payResultString)
        }

        // When checkCrack is false, a result that passed the JNI check counts as success without
        // further verification.
        val isSuccess = if (checkCrack) {
            if (isSign || orderNo == null || outTradeNo == null) {
                // 签约或缺少订单信息时，轮询等待结果
                waitForDelay()
            } else {
                // 根据订单号校验支付结果
                checkCrackPay(orderNo)
            }
        } else true

        // Code 0 means success, and -300 means the follow-up verification failed.
        return if (isSuccess) {
            failWithCode(0)
        } else {
            failWithCodeMessage(-300)
        }

    }

    /**
     * 签约支付流程
     * 1. 从订单获取 signType、signInfo 和 payInfo
     * 2. 根据 signType 判断支付方式：
     *    - "sign-to-pay": 跳转支付宝签约，返回后等待结果
     *    - "pay-to-sign": 调起支付同时签约
     * 3. 验证支付结果
     */
    private suspend fun payWithSignQuery(
        activity: ComponentActivity,
        bean: CommodityBean,
        activityResultCallbackDeferred: ActivityResultCallbackDeferred?
    ): ApiResult<Unit> {

        // The second argument is null here, while the one-time flow passes 1. A failed fetch is
        // copied out as this method's result.
        val order = ProductRecordRepository.getOrder(bean.id, null)
            .onFailure {
                return copyFailure(it)
            }
        val orderData = when (order) {
            is ApiResult.Success -> order.data
            is ApiResult.Failure -> return copyFailure(order)
        }
        // 从签约订单中获取签约类型、签约信息和支付信息
        when (orderData.signType) {
            "sign-to-pay" -> {
                // signInfo is URL-encoded because it is embedded as the sign_params query value.
                val encode = withContext(Dispatchers.IO) {
                    URLEncoder.encode(orderData.signInfo, "utf-8")
                }
                val uri = Uri.parse("alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=${encode}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // A missing callback throws IllegalArgumentException, which is not caught here and
                // reaches payWithRetry as -100. Only ActivityNotFoundException is handled locally.
                try {
                    if (activityResultCallbackDeferred == null)
                        throw IllegalArgumentException("activityResultCallbackDeferred must not be null for sign-to-pay")

                    activityResultCallbackDeferred.awaitResult(intent)
                } catch (throwable: ActivityNotFoundException) {
                    ToastUtils.showToast(activity, "您还未安装支付宝，请去应用商店下载", Toast.LENGTH_SHORT)
                    return failWithCodeMessage(-100, "您还未安装支付宝，请去应用商店下载", throwable)
                }

                // After the user returns from the launched activity, success depends only on
                // waitForDelay.
                val checkCrackPay = waitForDelay()

                return if (checkCrackPay) {
                    failWithCode(0)
                } else {
                    failWithMessage()
                }
            }

            "pay-to-sign" -> {
                // signInfo is passed as the pay string with isSign true, so verification always
                // uses waitForDelay.
                return payOrder(activity, orderData.signInfo, true, null, null, true)
            }

            else -> {
                // Both order numbers are passed, so checkCrackPay(orderNo) verifies the result
                // when neither is null.
                return payOrder(activity, orderData.payInfo, false, orderData.orderNo, orderData.outTradeNo, true)
            }
        }

    }

    /**
     * 一次性支付
     */
    private suspend fun payCommodity(activity: ComponentActivity, bean: CommodityBean): ApiResult<Unit> {
        val order = ProductRecordRepository.getOrder(bean.id, 1)
        val orderData = when (order) {
            is ApiResult.Success -> order.data
            is ApiResult.Failure -> return copyFailure(order)
        }

        // Products with productType 1001 skip verification after the JNI check.
        return payOrder(activity, orderData.payInfo, false, orderData.orderNo, orderData.outTradeNo, bean.productType != 1001)
    }

}
