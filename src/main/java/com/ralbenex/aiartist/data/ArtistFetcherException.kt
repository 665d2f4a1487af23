/*
 * A RuntimeException that carries an integer errorCode. The secondary constructors fill the
 * message from a cause's toString, or leave message and cause null.
 */
package com.ralbenex.aiartist.data

/**
 * 带错误码的异常，errorCode 默认为 -1
 */
class ArtistFetcherException(
    val errorCode: Int = -1,
    message: String?,
    cause: Throwable?
): RuntimeException(message, cause) {

    constructor(errorCode: Int = -1, e: Throwable):this(errorCode, message = e.toString(), e)

    constructor(errorCode: Int = -1, message: String?):this(errorCode, message, null)

    constructor(errorCode: Int = -1):this(errorCode, null, null)

    /**
     * Prints only errorCode and message; the cause is left out.
     */
    override fun toString(): String {
        return "ArtistFetcherException(errorCode=$errorCode, message=$message)"
    }
}
