/*
 * Holds a response with an integer code and optional message and data strings.
 */
package com.ralbenex.telsatec.utils

import androidx.annotation.Keep

@Keep
data class AliSignModel(
    val code: Int,
    val msg: String? = null,
    val data: String? = null,
)
