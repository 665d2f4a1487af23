/*
 * Converts the Coil result given at construction into a mutable Bitmap on each call, passing
 * through unwrapSuccess first.
 */
package com.ralbenex.photorecover.definition

import coil3.request.ImageResult
import android.graphics.Bitmap
import unnamed.toBitmapWithSize
import unnamed.unwrapSuccess

/**
 * 渲染 bitmap
 */
class BitmapRenderer(
    private val result: ImageResult
) {
    suspend operator fun invoke(): Bitmap? {
        return result.unwrapSuccess().toBitmapWithSize(mutable = true)
    }
}
