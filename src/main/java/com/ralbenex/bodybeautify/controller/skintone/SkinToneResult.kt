/*
 * Holds one of two outcomes: a success bundling a GPU helper, bitmap, mask and filter, or a
 * failure carrying a Throwable.
 */
package com.ralbenex.bodybeautify.controller.skintone

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import unnamed.SkinColorMask
import unnamed.SkinWarmthFilter

sealed class SkinToneResult {
    /**
     * Data class equality compares all four fields.
     */
    data class Success(
        val offScreenGLSurfaceHelper: OffScreenGLSurfaceHelper,
        val inputBitmap: Bitmap,
        val mask: SkinColorMask,
        val filter: SkinWarmthFilter
    ) : SkinToneResult()

    /**
     * The sealed parent lets a `when` cover both subclasses without an else branch.
     */
    data class Failure(val error: Throwable) : SkinToneResult()

}
