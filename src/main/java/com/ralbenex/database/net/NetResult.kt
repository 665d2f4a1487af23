/*
 * Generic response wrapper; @JvmOverloads lets Java callers omit code and msg.
 */
package com.ralbenex.database.net

import androidx.annotation.Keep

@Keep
data class NetResult<T> @JvmOverloads constructor(
    var code: String = "-1", var msg: String = "",
    var data: T
)
