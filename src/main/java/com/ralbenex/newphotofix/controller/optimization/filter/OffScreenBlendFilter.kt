/*
 * Base for effects that render an effect filter off screen over a bitmap and alpha-blend that
 * output onto the image through an AlphaBlendLayer. Subclasses supply effectFilter. applyToBitmap
 * runs the effect once through the helper and gives the result to the layer as its second texture.
 * Later calls are skipped while the layer is marked ready.
 */
package com.ralbenex.newphotofix.controller.optimization.filter

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.Rotation

/**
 * 渲染 Alpha 通道混合滤镜
 * 这里是专门为离屏渲染的
 **/
abstract class OffScreenBlendFilter(type: Int) : OptimizationFilter<OffScreenBlendFilter.AlphaBlendLayer>(type) {

    class AlphaBlendLayer : GPUImageAlphaBlendFilter() {
        /**
         * Set by any live bitmap and cleared only in onDestroy, so the later setBitmap(null)
         * leaves the layer ready.
         */
        private var hasBitmap = false

        fun isBitmapReady(): Boolean = hasBitmap

        override fun setBitmap(bitmap: Bitmap?) {
            if (bitmap != null && !bitmap.isRecycled) {
                hasBitmap = true
            }
            super.setBitmap(bitmap)
        }

        override fun onDestroy() {
            hasBitmap = false
            super.onDestroy()
        }
    }

    abstract val effectFilter: GPUImageFilter

    open suspend fun filterImage(
        cam: OffScreenGLSurfaceHelper,
        bitmap: Bitmap,
    ): Bitmap? {
        return cam.getSafetyResultBitmap(
            bitmap = bitmap,
            filter = effectFilter,
        )
    }

    override fun createFilter(): AlphaBlendLayer {
        return AlphaBlendLayer().apply {

            // Normal rotation with the vertical flip enabled for the blended texture.
            setRotation(Rotation.NORMAL, false, true)

        }
    }

    override fun applyStrength(helper: AlphaBlendLayer, mix: Float) {
        // Strength is a percentage, so 50 becomes a mix of 0.5.
        helper.setMix(mix / 100f)
    }

    suspend fun applyToBitmap(cam: OffScreenGLSurfaceHelper, bitmap: Bitmap) {
        val helper = getFilter()
        if (helper.isBitmapReady()) {
            return
        }

        // If filterImage returns null, the flag stays false and the next call renders again.
        helper.setBitmap(filterImage(cam, bitmap))

        // Drops only the layer's reference; the queued upload keeps its own.
        helper.setBitmap(null)
    }

}
