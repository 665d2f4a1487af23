package unnamed

import android.content.Context
import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * A photo-fix edit drawn with a GPU filter. [processOnGl] renders it through an off-screen GL
 * helper (ImageFixDelegate hands one helper to all such edits in turn) and gives null when the
 * render failed; [process] makes a helper for the one call and keeps [bitmap] when the render failed.
 */
interface BitmapFilterOperation : PhotoOperation {
    suspend fun processOnGl(context: Context, bitmap: Bitmap, helper: OffScreenGLSurfaceHelper): Bitmap?

    override suspend fun process(context: Context, bitmap: Bitmap): Bitmap {
        val helper = OffScreenGLSurfaceHelper()
        try {
            return processOnGl(context, bitmap, helper) ?: bitmap
        } finally {
            helper.destroy()
        }
    }
}
