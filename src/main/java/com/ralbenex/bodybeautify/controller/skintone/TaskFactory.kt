/*
 * Supplies the render task's inputs: the source bitmap, the mask wrapped in SkinColorMask, a new
 * SkinWarmthFilter and an off-screen GL helper. The helper is stored in the context's slots under
 * its class name, so calls that share one context reuse a single instance.
 */
package com.ralbenex.bodybeautify.controller.skintone

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import unnamed.ControllerHost
import unnamed.SkinColorMask
import unnamed.SkinWarmthFilter
import unnamed.OperateContext

internal class TaskFactory(
    private val context: OperateContext,
    private val bitmap: Bitmap,
    private val maskBitmap: Bitmap,
) : ControllerHost {
    override suspend fun detectSkinTone(): SkinToneResult {
        val offScreenHelper = context.slots.getOrPut(OffScreenGLSurfaceHelper::class.java.name) {
            OffScreenGLSurfaceHelper()
        } as OffScreenGLSurfaceHelper
        return SkinToneResult.Success(offScreenHelper, bitmap, SkinColorMask(maskBitmap), SkinWarmthFilter())
    }
}
