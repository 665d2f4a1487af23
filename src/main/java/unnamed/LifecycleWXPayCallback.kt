/*
 * Wraps a pay callback so that it gets at most one result: the first onError or onSuccess is
 * passed on, and any later one is only logged. When the lifecycle destroys its owner, the callback
 * is unregistered from the dispatcher. Calling dispose detaches this observer and ends any pending
 * payment with an error.
 */
package unnamed

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

data class LifecycleWXPayCallback(
    val lifecycle: Lifecycle?,
    val dispatchers: CallbackDispatcher,
    val callback: WxPayApi.PayCallback,
) : DefaultLifecycleObserver, WxPayApi.PayCallback {
    // Guards against forwarding more than one result to the wrapped callback.
    var isComplete: Boolean = false
        private set

    override fun onError(errorCode: Int, errorMsg: String) {
        Log.d("WXPay", "onError isComplete=$isComplete  errorCode=$errorCode errorMsg=$errorMsg , callback=$callback")
        if (isComplete) {
            Log.w("WXPay", "onError 重复调用 , callback=$callback")
        } else {
            isComplete = true
            callback.onError(errorCode, errorMsg)
        }
    }

    override fun onSuccess() {
        Log.d("WXPay", "onSuccess isComplete=$isComplete , callback=$callback")
        if (isComplete) {
            Log.w("WXPay", "onSuccess 重复调用 , callback=$callback")
        } else {
            isComplete = true
            callback.onSuccess()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        val result = dispatchers.unregister(callback)
        Log.d("WXPay", "onDestroy: isRemoved==$result , callback=$callback")
    }

    fun dispose() {
        Log.d("WXPay", "$this dispose")
        lifecycle?.removeObserver(this)
        // Sends error code -1 to the wrapped callback if no result has been passed on yet.
        // Otherwise the duplicate is only logged.
        onError(errorCode = -1, errorMsg = "dispose")
    }
}
