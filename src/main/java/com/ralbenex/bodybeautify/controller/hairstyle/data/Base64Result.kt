/*
 * Pairs a code string with Base64 image text, which SplitResult decodes into bitmaps.
 */
package com.ralbenex.bodybeautify.controller.hairstyle.data

import androidx.annotation.Keep

@Keep
data class Base64Result(
    val code: String,
    val base64: String,
)
