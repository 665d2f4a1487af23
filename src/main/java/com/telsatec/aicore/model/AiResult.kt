/*
 * Holds a response's code, message and entry list, parsed through AiResultAdapter. isSuccess
 * throws on top-level code 20 or a first-entry code of 18, and otherwise reports success only when
 * the first entry has a non-empty url.
 */
package com.telsatec.aicore.model

import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.telsatec.aicore.exception.AiException
import com.telsatec.aicore.exception.ViolationRegulationsException
import unnamed.AppFeatures
import unnamed.LogUtils2
import unnamed.ToastUtils

@Keep
@JsonAdapter(AiResultAdapter::class)
data class AiResult(
    val code: Int,
    val message: String?,
    val data: List<Data>?
) {
    @Keep
    data class Data(val code: String, val msg: String, val url: String)

    fun isSuccess(): Boolean {
        if (AppFeatures.isDebugBuildCached()) {
            ToastUtils.showToast("非排队 code: $code , message: $message", Toast.LENGTH_LONG)
        }
        return try {
            if (code == 20) {
                throw AiException(-10, message)
            }
            val data1 = data?.firstOrNull()
            if (data1 != null) {
                LogUtils2.log(data1, data1.code.toIntOrNull(), data1.code.toIntOrNull() == 18)
                // Entry codes are strings, so a non-numeric code becomes null and never matches
                // 18.
                if (data1.code.toIntOrNull() == 18) {
                    LogUtils2.log("ViolationRegulationsException")
                    throw ViolationRegulationsException(data1.msg)
                }
            }
            !TextUtils.isEmpty(data1?.url)
        }catch (exception: Exception) {
            when (exception) {
                is AiException -> throw exception
                is ViolationRegulationsException -> throw exception
                else -> false
            }
        }
    }
}
