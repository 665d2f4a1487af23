/*
 * Runtime exception carrying an error code, optional message and cause; code and message form its
 * text.
 */
package com.ralbenex.accountaervice.net.exception

open class ResultException(

    var errCode: Int,
    var errMsg: String?,
    var errCause: Throwable? = null
) : RuntimeException(
    "errCode:$errCode, errMsg:$errMsg",
    errCause
) {
    constructor(errMsg: String?, errCode: Int) : this(errCode, errMsg, null)

}
