package unnamed

import android.graphics.Bitmap
import android.util.Size

/**
 * An export made from a drawing rather than from a saved image (SaveViewModel.saveImage's other
 * data): its full size, and the picture rendered at the chosen output size.
 */
interface ExportOptions {
    val size: Size

    fun createBitmap(width: Int, height: Int): Bitmap
}
