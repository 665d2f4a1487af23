/*
 * Models a queue response whose isSuccess check treats a non-empty task_id as success. It raises a
 * queuing error for code 20, and in debug builds it first toasts the code and message.
 */
package com.telsatec.aicore.model

import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.Keep
import com.telsatec.aicore.exception.AiException
import com.telsatec.aicore.exception.ViolationRegulationsException
import unnamed.AppFeatures
import unnamed.ToastUtils

@Keep
data class AiQueueResult(val code: Int, val message: String?, val data: Data) {

    @Keep
    data class Data(val task_id: String, val position: Int)

    fun isSuccess(): Boolean {
        if (AppFeatures.isDebugBuildCached()) {
            ToastUtils.show("排队 code: $code , message: $message", Toast.LENGTH_LONG)
        }
        try {
            // Code 20 becomes error -10, which mapCodeToStringRes turns into
            // ai_core_queuing_is_hot.
            if (code == 20) {
                throw AiException(-10, message)
            }
            return !TextUtils.isEmpty(data.task_id)
        } catch (e: Exception) {
            if (e is AiException) {
                throw e
            }
            if (e is ViolationRegulationsException) {
                throw e
            }
            return false
        }

    }

}
