/*
 * Either a success bundling the off-screen GL helper, input bitmap, landmark result and makeup
 * filter, or a failure wrapping the thrown error.
 */
package unnamed

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

sealed class ProcessResult {
    data class Success(
        val offScreenGLSurfaceHelper: OffScreenGLSurfaceHelper,
        val inputBitmap: Bitmap,
        val faceLandmarkResult: FaceLandmarkResult,
        val filter: GpuMakeupFilter
    ) : ProcessResult()

    data class Failure(val error: Throwable) : ProcessResult()
}
