/*
 * Receives WeChat pay results and forwards them to app callbacks. The SDK parses each incoming
 * intent and calls onResp, which reports success or an error code to one shared CallbackDispatcher
 * and then closes the screen. The dispatcher lives in the companion, so callers can register
 * main-thread PayCallbacks before the activity exists. The dispatcher is created on first use and
 * dropped when its last callback is unregistered or when the activity is destroyed.
 */
package com.ralbenex.telsatec.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import unnamed.AppModuleInitializer
import unnamed.CallbackDispatcher
import unnamed.WxPayApi

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    companion object {
        const val TAG = "WXPay"

        /**
         * Shared by every instance of this activity. It stays null until obtainCallback first
         * runs.
         */
        private var callback: CallbackDispatcher? = null

        private fun getCallback(): CallbackDispatcher? = callback

        private fun setCallback(value: CallbackDispatcher?) {
            callback = value
        }

        /**
         * Creates and stores a new dispatcher only when none exists, so later calls return the
         * same one.
         */
        fun obtainCallback(): CallbackDispatcher {
            return getCallback() ?: CallbackDispatcher().also {
                Log.d(TAG, "obtainWXPayCallbackDispatchers")
                setCallback(it)
            }
        }

        @MainThread
        fun registerCallback(
            lifecycle: Lifecycle?,
            callback: WxPayApi.PayCallback
        ) {
            Log.d(TAG, "registerCallbackWXPayCallback: lifecycle=$lifecycle, callback=$callback")
            obtainCallback().register(lifecycle, callback)
        }

        @MainThread
        fun unregisterCallback(callback: WxPayApi.PayCallback) {
            Log.d(TAG, "unregisterCallbackWXPayCallback: callback=$callback")
            getCallback()?.unregister(callback)
            // Drops the empty dispatcher so the next registration starts with a fresh one.
            if (getCallback()?.isEmpty() == true) {
                Log.d(TAG, "unregisterCallbackWXPayCallback: close")
                setCallback(null)
            }
        }

    }

    fun dispatchError(errCode: Int, errStr: String?) {
        // A missing error string is passed on as an empty string.
        getCallback()?.onError(errCode, errStr?: "")
    }

    fun dispatchSuccess() {
        getCallback()?.onSuccess()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, AppModuleInitializer.jniKey)
        // Passing this activity as the handler makes the SDK call onReq or onResp for the intent.
        api.handleIntent(this.intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so getIntent returns the latest one, not the one from launch.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    // 微信发送的请求将回调到onReq方法
    override fun onReq(req: BaseReq) {}

    //发送到微信请求的响应结果
    override fun onResp(resp: BaseResp) {
        // An error code of 0 counts as success. A response of any non-pay type is reported as
        // error -1 with the text "unknown".
        if(resp.type == ConstantsAPI.COMMAND_PAY_BY_WX){
            when(resp.errCode){
                0 -> dispatchSuccess()
                else -> dispatchError(resp.errCode, resp.errStr)
            }
        }else {
            dispatchError(-1, "unknown")
        }
        // Finishes after every response, so the activity is only visible while one result is
        // handled.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes and forgets the dispatcher, so callbacks registered before this point get no
        // later results.
        getCallback()?.close()
        setCallback(null)
        Log.d(TAG, "Activity onDestroy")
    }


}
