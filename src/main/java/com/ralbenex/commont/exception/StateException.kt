/*
 * Exception that carries an integer code and a flag saying whether its message may be shown. The
 * second constructor takes the message from StringResolver2.getString(messageRes) before
 * delegating.
 */
package com.ralbenex.commont.exception

import androidx.annotation.StringRes
import unnamed.StringResolver2

class StateException : RuntimeException {
    val code: Int

    //是否提示
    val showMessage: Boolean

    constructor(
        code: Int,
        message: String?,
        showMessage: Boolean,
        cause: Throwable? = null
    ) : super(message, cause) {
        this.code = code
        this.showMessage = showMessage
    }

    constructor(code: Int, @StringRes messageRes: Int, showMessage: Boolean, cause: Throwable? = null) : this(
        code,
        StringResolver2.getString(messageRes),
        showMessage,
        cause
    )

    val causeMessage: String?
        get() = this.cause?.message

    /**
     * Null whenever showMessage is false, so callers can test it to decide whether to display
     * anything.
     */
    val displayMessage: String?
        get() = if (this.showMessage) message else null
}
