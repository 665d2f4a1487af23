/*
 * Carries a split response's base64 images and decodes them to bitmaps on first read, caching the
 * list.
 */
package com.telsatec.aihair.api

import android.graphics.Bitmap
import androidx.annotation.Keep
import unnamed.BitmapUtils
import unnamed.ErrorReporter

@Keep
data class SplitResult(
    val message: String,
    val code: String,
    val imgs: Map<String, Base64Result>?,
) {
    private var cachedBitmaps: List<Bitmap>? = null

    val bitmapList: List<Bitmap>
        get() {
            val bitmaps = cachedBitmaps
            return if (bitmaps != null) {
                bitmaps
            } else {
                // A null imgs skips caching and falls to ErrorReporter.fail with the message, so a
                // later read tries again.
                imgs?.values?.map {
                    BitmapUtils.decodeBase64(it.base64)
                }?.apply {
                    cachedBitmaps = this
                } ?: ErrorReporter.fail(message)
            }
        }

    fun initBitmap() = apply {
        bitmapList
    }
}
