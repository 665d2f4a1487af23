/*
 * Logs the outcome of cancel requests sent by AiEffectProcessor, without retrying or notifying the
 * caller.
 */
package com.sydetro.touchretouch.effect.ai

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.LogUtils2

class CancelTaskCallback : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        val message = response.message()
        val r = response.body()
        // The body text is read here, and null is logged when the response has no body.
        LogUtils2.loge("cancelTaskAsync success", message, r?.string())
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        LogUtils2.loge("cancelTaskAsync fail", t.message, t)
    }
}
