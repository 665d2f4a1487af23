package unnamed

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle

/**
 * 分发器负责存储lifecycle和WXPayCallback到一个列表中, 在支付回调后遍历调用
 */
class CallbackDispatcher : WxPayApi.PayCallback, AutoCloseable {

    private val callbacks: MutableList<LifecycleWXPayCallback> = mutableListOf()

    fun containsCallback(callback: WxPayApi.PayCallback): Boolean {
        return callbacks.any { it.callback == callback }
    }

    fun isEmpty(): Boolean {
        return callbacks.isEmpty()
    }

    /**
     * Subscribe to receive result of pending operation via [callback] with respect to [lifecycle].
     *
     * @param callback The callback that will receive the result.
     * @param lifecycle The lifecycle that is used to respect Activity result delivery requirements.
     *
     * @return true if callback has been registered.
     */
    @MainThread
    fun register(lifecycle: Lifecycle?, callback: WxPayApi.PayCallback): Boolean {
        Log.d("WXPay", "Dispatchers registerCallback: lifecycle=$lifecycle, callback=$callback")
        // Registrations are unique by equality of the callback; a second register of an equal
        // callback returns false and keeps the first lifecycle.
        if (containsCallback(callback)) {
            Log.w("WXPay", "Dispatchers registerCallback: callback=$callback already registered")
            return false
        }
        val lifecycleWXPayCallback = LifecycleWXPayCallback(lifecycle, this, callback)
        lifecycle?.addObserver(lifecycleWXPayCallback)
        // isComplete is read only after addObserver, so a state the wrapper reaches while being
        // added still counts; a completed wrapper is never stored.
        if (lifecycleWXPayCallback.isComplete) {
            Log.w("WXPay", "Dispatchers registerCallback: lifecycle=$lifecycle already destroyed")
            return false
        }
        callbacks.add(lifecycleWXPayCallback)
        return true
    }

    /** Stop receiving pending operation results for the specified [callback]. */
    @MainThread
    fun unregister(callback: WxPayApi.PayCallback): Boolean {
        val iterator = callbacks.iterator()
        var unregistered = false
        for (lifecycleWXPayCallback in iterator) {
            if (lifecycleWXPayCallback.callback == callback) {
                iterator.remove()
                lifecycleWXPayCallback.dispose()
                unregistered = true
                // Only the first matching entry is removed; register keeps entries unique, so at
                // most one exists.
                break
            }
        }
        Log.d("WXPay", "Dispatchers unregisterCallback: callback=$callback removed=$unregistered")
        return unregistered
    }

    override fun onSuccess() {
        Log.d("WXPay", "distribute Success \uff0ccallbacksSize = ${callbacks.size}")
        callbacks.forEach {
            it.onSuccess()
        }
        // Each payment result is delivered once; the list is emptied afterwards, so callers must
        // register again for the next payment.
        close()
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        Log.d("WXPay", "distribute Error \uff0ccallbacksSize = ${callbacks.size}")
        callbacks.forEach {
            it.onError(errorCode, errorMsg)
        }
        close()
    }

    override fun close() {
        Log.d("WXPay", "close callbacksSize = ${callbacks.size}")
        if (!isEmpty()) {
            try {
                val it: MutableIterator<LifecycleWXPayCallback> = callbacks.iterator()
                while (it.hasNext()) {
                    val value = it.next()
                    // Removed before dispose, so an entry whose dispose throws is not disposed
                    // again.
                    it.remove()
                    value.dispose()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Entries left after a failed dispose are dropped without being disposed.
                callbacks.clear()
                Log.e("WXPay", "close: error", e)
            }
        }
    }
}
