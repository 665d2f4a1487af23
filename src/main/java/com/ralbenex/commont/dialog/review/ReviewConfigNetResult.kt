/*
 * Server response wrapper: a status code, a message and review configs keyed by string, with
 * defaults for no-argument construction.
 */
package com.ralbenex.commont.dialog.review

import androidx.annotation.Keep

@Keep
data class ReviewConfigNetResult @JvmOverloads constructor(
    val code: Int = -1,
    val msg: String = "",
    val data: Map<String, ReviewConfig> = emptyMap()
)
