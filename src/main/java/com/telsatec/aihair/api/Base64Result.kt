/*
 * Pairs a code with base64 image text; @Keep preserves it.
 */
package com.telsatec.aihair.api

import androidx.annotation.Keep

@Keep
data class Base64Result(
    val code: String,
    val base64: String
)
