// Stand-in for the WeChat Pay channel: it never pays.
package unnamed

import android.app.Activity
import com.ralbenex.commont.bean.PayBean

/**
 * Stand-in for the WeChat Pay channel (the WeChat pay service is not available here). It never
 * pays: every request is answered as unpaid through PayCallback.onError.
 */
class DefaultPayChannel : WxPayApi.PayChannel {

    override fun pay(activity: Activity, payType: Int, callback: WxPayApi.PayCallback, payBean: PayBean?) {
        callback.onError(ERROR_UNAVAILABLE, MESSAGE)
    }

    override fun sendPayRequest(
        activity: Activity,
        payType: Int,
        callback: WxPayApi.PayCallback,
        appKey: String?,
        appId: String?,
        partnerId: String?,
        prepayId: String,
        nonceStr: String?,
        timeStamp: String?,
        packageValue: String?,
        sign: String?,
    ) {
        callback.onError(ERROR_UNAVAILABLE, MESSAGE)
    }

    private companion object {
        const val ERROR_UNAVAILABLE = -1
        const val MESSAGE = "WeChat Pay is not available"
    }
}
