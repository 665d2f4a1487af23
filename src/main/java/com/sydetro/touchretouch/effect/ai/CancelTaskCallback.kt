package com.sydetro.touchretouch.effect.ai

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.FileResponse
import unnamed.LogUtils2

/**
 * Cancelling is best effort, so the outcome is only logged.
 */
class CancelTaskCallback : Callback<FileResponse> {
    override fun onResponse(call: Call<FileResponse>, response: Response<FileResponse>) {
        val message = response.message()
        val r = response.body()
        // Non-2xx responses also arrive here, and their body is null.
        LogUtils2.loge("cancelTaskAsync success", message, r?.string())
    }

    override fun onFailure(call: Call<FileResponse>, t: Throwable) {
        LogUtils2.loge("cancelTaskAsync fail", t.message, t)
    }
}
