/*
 * Portrait effect that passes type 6 up. Its off-screen pass is a lazily built group of gamma, two
 * saturation steps and a vignette. findFilter returns the first group member of a given type.
 */
package com.ralbenex.newphotofix.controller.optimization.filter

import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

class PortraitFilter : OffScreenBlendFilter(6) {

    /**
     * The group is built on the first read of effectFilter.
     */
    private val filterGroup = lazy {
        GPUImageFilterGroup(

            listOf(
                GPUImageGammaFilter(0.95f),
                GPUImageSaturationFilter(1.2f),
                GPUImageSaturationFilter(0.65f),
                GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0f, 0f, 0f), 0f, 1f),
            )
        )
    }

    override val effectFilter: GPUImageFilterGroup
        get() = filterGroup.value

    inline fun <reified T : GPUImageFilter> GPUImageFilterGroup.findFilter(): T {
        // first throws NoSuchElementException when no member is of type T.
        return filters.first { it is T } as T
    }

}
