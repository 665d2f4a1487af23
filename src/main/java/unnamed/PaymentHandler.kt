/*
 * Starts Alipay or WeChat payments and reports the outcome to a PayCallback. A PayBean argument
 * first fetches sign data from a server and then pays through Alipay. Otherwise payMethod 1 pays
 * with a ready order string on a new thread, and any other method sends a WeChat request built
 * from positional strings. Alipay results are parsed into a status, checked by native code and
 * delivered on the main thread. WeChat results come later through WXPayEntryActivity, where the
 * callback is registered.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.ralbenex.commont.bean.PayBean
import com.ralbenex.commont.jni.JniUtils
import com.ralbenex.telsatec.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Runs [block] with the log config's current offsets set, restoring the earlier ones afterwards
 * unless they were changed meanwhile; does nothing while the config is disabled.
 */
private inline fun logWithCurrentConfig(block: () -> Unit) {
    val offset = LogUtil.config.methodOffset
    val count = LogUtil.config.methodCount
    if (LogUtil.config.enabled) {
        // Only this read is done under the config lock; block itself runs outside it.
        val (previousOffset, previousCount) = synchronized(LogUtil.config) {
            LogUtil.config.methodOffset to LogUtil.config.methodCount
        }
        LogUtil.config.methodOffset = offset
        LogUtil.config.methodCount = count
        try {
            block()
        } finally {
            synchronized(LogUtil.config) {
                if (LogUtil.config.methodOffset == offset && LogUtil.config.methodCount == count) {
                    LogUtil.config.methodOffset = previousOffset
                    LogUtil.config.methodCount = previousCount
                }
            }
        }
    }
}

class PaymentHandler : PayContracts.PayChannel {

    companion object {
        /**
         * payV2 blocks until Alipay returns, so this runs on the thread made by startAlipayThread.
         * params[0] is the signed order string.
         */
        private fun payAlipay(
            activity: Activity,
            params: Array<out Any>,
            callback: PayContracts.PayCallback
        ) {

            //支付宝api支付
            val payResult = PayTask(activity).payV2(params[0].toString(), true)
            LogUtil.log("test_", payResult)

            ((activity as? AppCompatActivity)?.lifecycleScope ?: GlobalScope).launch(Dispatchers.Main) {
                val resultStatus = PayResultParser(payResult).resultStatus
                // A null status skips the native check and goes to onError. The message language
                // test compares language codes only, so every Chinese locale matches Simplified
                // Chinese.
                if (resultStatus != null && JniUtils.isCrackPay(resultStatus)) {
                    callback.onSuccess()
                } else {
                    val message = JniUtils.payResultString(
                        resultStatus,
                        Locale.getDefault().language == Locale.SIMPLIFIED_CHINESE.language
                    )
                    callback.onError(message)
                }
            }
        }
    }

    override fun pay(
        activity: Activity,
        payMethod: Int,
        callback: PayContracts.PayCallback,
        vararg params: Any
    ) {

        // params[0] is read before any check, so an empty params array throws. A PayBean takes
        // priority over payMethod.
        if (params[0] is PayBean) {
            requestAlipayOrder(
                activity, callback, (params[0] as PayBean).getPrice(),
                (params[0] as PayBean).getProductName()
            )
        } else if (payMethod == 1) {
            startAlipayThread(activity, callback, *params)
        } else {
            payWechat(activity, callback, *params)
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {}

    override fun onDestroy() {

    }

    /**
     * A plain new thread is used because payV2 blocks; no reference to it is kept.
     */
    fun startAlipayThread(
        activity: Activity,
        callback: PayContracts.PayCallback,
        vararg params: Any
    ) {

        val payRunnable = Runnable { payAlipay(activity, params, callback) }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    fun payWechat(activity: Activity, callback: PayContracts.PayCallback, vararg params: Any) {
        // params[0] is the app id used to create and register the API. params[1] to params[7] fill
        // appId, partnerId, prepayId, nonceStr, timeStamp, packageValue and sign in that order. A
        // non-String entry makes its cast throw.
        val mApi = WXAPIFactory.createWXAPI(activity, params[0] as String?)
        mApi.registerApp(params[0] as String?)
        val req = PayReq()
        req.appId = params[1] as String?
        req.partnerId = params[2] as String?
        req.prepayId = params[3] as String?
        req.nonceStr = params[4] as String?
        req.timeStamp = params[5] as String?
        req.packageValue = params[6] as String?
        req.sign = params[7] as String?
        val payResult = mApi.sendReq(req)
        LogUtil.log("test_微信支付", payResult)
        val resultCallback = PayContracts.wrapCallback(callback)
        val lifecycle = (activity as? ComponentActivity)?.lifecycle

        // The callback is registered before the send result is checked. If sendReq fails, the
        // error is reported here and the callback is unregistered; PayCallback2 callers also get
        // code -100.
        WXPayEntryActivity.registerCallback(lifecycle, resultCallback)
        if (!payResult) {
            if (callback is PayContracts.PayCallback2) {
                (callback as PayContracts.PayCallback2).onError(-100, "微信支付失败")
            } else {
                callback.onError("微信支付失败")
            }

            WXPayEntryActivity.unregisterCallback(resultCallback)
        }
    }


    fun requestAlipayOrder(
        activity: Activity,
        callback: PayContracts.PayCallback,
        price: Float,
        productId: String
    ) {
        // A JSONException is only printed and the request is still sent. A NaN or infinite price
        // makes put throw, which leaves name unset.
        val reqMap = JSONObject()
        try {
            reqMap.put("pubid", "abc")
            reqMap.put("old", createOutTradeNo())
            reqMap.put("tot", price)
            reqMap.put("name", productId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        logWithCurrentConfig { LogUtil.log("start") }

        val api = RetrofitFactory.getRetrofit("https://inapp.v3.zh.example").create(
            PayService::class.java
        )

        // The sign request and the blocking payV2 both run on the io scheduler, and the result is
        // observed on the main thread.
        api.requestSign(reqMap.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .map(SignDataMapper)
            .map { signData: String? ->
                logWithCurrentConfig { LogUtil.log("info") }
                //支付宝api支付
                val payResult = PayTask(activity).payV2(signData, true)
                payResult
            }
            .subscribeOn(ThreadPools.io())
            .observeOn(HandlerSchedulers.mainThread())
            .subscribe({ payResult ->
                val resultStatus = PayResultParser(payResult).resultStatus
                logWithCurrentConfig { LogUtil.log("result", resultStatus) }
                if (resultStatus != null && JniUtils.isCrackPay(resultStatus)) {
                    callback.onSuccess()
                } else {
                    val message = JniUtils.payResultString(
                        resultStatus,
                        Locale.getDefault().language == Locale.SIMPLIFIED_CHINESE.language
                    )
                    callback.onError(message)
                }
            }) { throwable: Throwable? ->
                LogUtil.log("error", throwable)
                // Any error from the request, the mapping or the payment ends here with this fixed
                // text rather than a status message.
                callback.onError("PaymentSignFailed")

            }
    }

    fun createOutTradeNo(): String {
        //订单号 时间戳格式 + 随机字符串的
        val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val text = simpleDateFormat.format(Date())
        val formatTimeStampString = text + Random().nextInt()
        // The 14-character timestamp plus a random int is cut to 15 characters, so only the random
        // part's first character remains. Appending -42 keeps the timestamp plus "-"; appending
        // 731 keeps the timestamp plus "7".
        return formatTimeStampString.substring(0, 15)
    }
}
