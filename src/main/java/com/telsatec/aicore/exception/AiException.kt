/*
 * A runtime exception that carries an integer error code along with its message and cause. The
 * code can be mapped to a user-facing string resource. Each secondary constructor defaults the
 * code to -1 and passes the rest to the primary constructor.
 */
package com.telsatec.aicore.exception

import androidx.annotation.StringRes
import com.telsatec.aicore.R

class AiException(
    val errorCode: Int = -1,
    message: String?,
    cause: Throwable?,
) : RuntimeException(message, cause) {
    /**
     * The message becomes cause.toString(), which usually holds the cause's class name and its own
     * message.
     */
    constructor(errorCode: Int = -1, cause: Throwable) : this(errorCode, cause.toString(), cause)

    constructor(errorCode: Int = -1, message: String?) : this(errorCode, message, null)

    constructor(errorCode: Int = -1) : this(errorCode, null, null)

    @StringRes
    fun getMessageRes(): Int? = mapCodeToStringRes(errorCode)

    override fun toString(): String {
        return "AiException(errorCode=$errorCode, message=$message, cause=$cause)"
    }

    companion object {

        /**
         * Only codes -10 to -1 can give a resource, and -5 and every other code give null, so
         * callers need their own fallback text; for example, -7 shares ai_core_error with -1.
         */
        fun mapCodeToStringRes(code: Int): Int? {
            when (code) {
                -10 -> {
                    return R.string.ai_core_queuing_is_hot
                }

                -9, -8, -7, -6 -> {
                    return R.string.ai_core_error
                }

                -5 -> {
                    return null
                }

                -4 -> {
                    return com.ralbenex.commont.R.string.network_timeout
                }

                -3 -> {
                    return R.string.ai_core_detected_error
                }

                -2 -> {
                    return com.ralbenex.commont.R.string.network_fail_retry
                }

                -1 -> {
                    return R.string.ai_core_error
                }

                else -> {
                    return null
                }
            }
        }

    }
}
