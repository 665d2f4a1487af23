/*
 * Computes the fraction of a bitmap's pixels whose packed ARGB value is nonzero.
 * computeOpaqueRatio splits the bitmap into a 3x3 grid and counts each cell concurrently on the IO
 * dispatcher with countOpaquePixels, then sums the counts and divides by the bitmap's total pixel
 * count.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

object OpaquePixelCounter {

    fun countOpaquePixels(
        bitmap: Bitmap,
        xOffset: Int,
        yOffset: Int,
        width: Int,
        height: Int
    ): Int {
        val subPixels = IntArray(width * height)
        // Using width as the stride packs the region's rows back to back, so the buffer exactly
        // fits width times height values.
        bitmap.getPixels(subPixels, 0, width, xOffset, yOffset, width, height)
        return subPixels.count { it != Color.TRANSPARENT }
    }

    suspend fun computeOpaqueRatio(
        bitmap: Bitmap
    ): Float = withContext(Dispatchers.IO) {
        val cols = 3
        val rows = 3
        val partWidth = bitmap.width / cols
        val partHeight = bitmap.height / rows

        // Count each cell of a 3x3 grid in parallel; the last row and column take the remainder.
        val deferredOpaque = List(cols * rows) { index ->
            async {
                val col = index % cols
                val row = index / cols
                val startX = col * partWidth
                val startY = row * partHeight
                // With a width of 10, partWidth is 3, so the last column starts at 6 and spans 4
                // pixels.
                val w = if (col == cols - 1) bitmap.width - startX else partWidth
                val h = if (row == rows - 1) bitmap.height - startY else partHeight

                countOpaquePixels(bitmap, startX, startY, w, h)
            }
        }

        val totalOpaque = deferredOpaque.awaitAll().sum()
        val totalPixels = bitmap.width * bitmap.height

        // For an empty bitmap this float division is 0/0, giving NaN.
        totalOpaque.toFloat() / totalPixels
    }


}
