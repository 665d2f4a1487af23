/*
 * Builds the render input for a MakeupRenderTask. It reuses one OffScreenGLSurfaceHelper kept in
 * context.slots under the helper's class name, creating and storing one on first use. It returns a
 * Success holding that helper, the bitmap, the landmarks and a new GpuMakeupFilter.
 */
package com.ralbenex.bodybeautify.controller.makeup

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import unnamed.FaceLandmarkResult
import unnamed.GpuMakeupFilter
import unnamed.OperateContext
import unnamed.ProcessResult
import unnamed.SuspendFetcher

class GpuTaskProvider(
    private val context: OperateContext,
    private val bitmap: Bitmap,
    private val result: FaceLandmarkResult
) : SuspendFetcher {

    override suspend fun fetch(): ProcessResult {
        val helper = when (
            val obj = context.slots[OffScreenGLSurfaceHelper::class.java.name]
        ) {
            // Stored before returning, so later fetches on the same context reuse this helper.
            null -> OffScreenGLSurfaceHelper().apply {
                context.slots[OffScreenGLSurfaceHelper::class.java.name] = this
            }

            else -> obj as OffScreenGLSurfaceHelper
        }

        return ProcessResult.Success(
            offScreenGLSurfaceHelper = helper,
            inputBitmap = bitmap,
            faceLandmarkResult = result,
            filter = GpuMakeupFilter()
        )
    }

}
