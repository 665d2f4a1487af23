/*
 * Holds a response of named Base64 images and decodes them into bitmaps once, caching the list for
 * later calls.
 */
package com.ralbenex.bodybeautify.controller.hairstyle.data

import android.graphics.Bitmap

import androidx.annotation.Keep

import unnamed.BitmapUtils
import unnamed.ErrorReporter

@Keep
data class SplitResult(
    val message:String,
    val code: String,
    val imgs: Map<String, Base64Result>?
) {

    private var bitmapList: List<Bitmap>? = null
    fun getBitmapList(): List<Bitmap> {
        bitmapList?.let {
            return it
        }
        // When imgs is null, the cache stays null and ErrorReporter.fail receives message. A
        // decoded list is cached even when it is empty.
        bitmapList = imgs?.values?.map {
            BitmapUtils.decodeBase64(it.base64, false)
        }
        return bitmapList ?: ErrorReporter.fail(message)
    }

    fun initBitmap(): SplitResult {
        getBitmapList();
        return this
    }
}
