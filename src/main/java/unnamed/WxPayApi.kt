/*
 * Holds one replaceable PayChannel and forwards both payment calls to it with their arguments
 * unchanged; it keeps no other state and adds no checks.
 */
package unnamed

import android.app.Activity
import com.ralbenex.commont.bean.PayBean

/**
 * WeChat Pay entry point. Requests go to the installed [PayChannel]; the result comes back through
 * [PayCallback].
 */
object WxPayApi {

    interface PayCallback {
        fun onSuccess()

        fun onError(errorCode: Int, errorMsg: String)
    }

    interface PayChannel {
        fun pay(activity: Activity, payType: Int, callback: PayCallback, payBean: PayBean?)

        fun sendPayRequest(
            activity: Activity,
            payType: Int,
            callback: PayCallback,
            appKey: String?,
            appId: String?,
            partnerId: String?,
            prepayId: String,
            nonceStr: String?,
            timeStamp: String?,
            packageValue: String?,
            sign: String?,
        )
    }

    @Volatile
    private var channel: PayChannel = DefaultPayChannel()

    fun setPayChannel(channel: PayChannel) {
        this.channel = channel
    }

    /**
     * The channel is read at each call, so a request goes to whichever channel was set last before
     * it, and its result arrives through the callback passed in.
     */
    fun pay(activity: Activity, payType: Int, callback: PayCallback, payBean: PayBean?) {
        channel.pay(activity, payType, callback, payBean)
    }

    fun sendPayRequest(
        activity: Activity,
        payType: Int,
        callback: PayCallback,
        appKey: String?,
        appId: String?,
        partnerId: String?,
        prepayId: String,
        nonceStr: String?,
        timeStamp: String?,
        packageValue: String?,
        sign: String?,
    ) {
        channel.sendPayRequest(
            activity, payType, callback, appKey, appId, partnerId, prepayId, nonceStr, timeStamp,
            packageValue, sign
        )
    }
}
