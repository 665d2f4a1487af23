/*
 * Bundles an off-screen GL helper, a GPU filter and an optional input bitmap.
 */
package unnamed

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

data class ReshapeRenderContext(
    val offScreenGLSurfaceHelper:OffScreenGLSurfaceHelper,
    val filter: GpuImageRenderFilter,
    val input:Bitmap?
)
