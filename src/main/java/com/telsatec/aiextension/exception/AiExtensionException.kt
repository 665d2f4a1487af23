/*
 * Runtime exception that carries an integer error code alongside its message and optional cause;
 * the listed codes run from -1 to -10.
 */
package com.telsatec.aiextension.exception

import kotlin.annotation.AnnotationRetention

internal class AiExtensionException(
    val errorCode: Int,
    message: String?,
    cause: Throwable? = null
) : RuntimeException(message, cause) {

    /**
     * With source retention, this annotation marks ints meant to hold one of these codes and is
     * absent at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ErrorCode {
        companion object {
            const val ERROR_MINUS_1 = -1
            const val ERROR_MINUS_2 = -2
            const val ERROR_MINUS_3 = -3
            const val ERROR_MINUS_4 = -4
            const val ERROR_MINUS_5 = -5
            const val ERROR_MINUS_6 = -6
            const val ERROR_MINUS_7 = -7
            const val ERROR_MINUS_8 = -8
            const val ERROR_MINUS_9 = -9
            const val ERROR_MINUS_10 = -10
        }
    }

}
