/*
 * A bounded LIFO bitmap pool for the off-screen GL helper that also stores the last result bitmap.
 */
package unnamed

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import java.util.Stack

class StackBitmapPool(
    private val maxSize: Int = 3,
    private val factory: (width: Int, height: Int, Bitmap.Config) -> Bitmap?
) : OffScreenGLSurfaceHelper.BitmapPool {

    private val pool = Stack<Bitmap>()

    private var lastResultBitmap: Bitmap? = null

    override fun setLastResultBitmap(bitmap: Bitmap?) {
        lastResultBitmap = bitmap
    }

    override fun getLastResultBitmap(): Bitmap? = lastResultBitmap

    /**
     * Leaves lastResultBitmap as it is.
     */
    override fun clear() {
        pool.clear()
    }

    override fun getBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        if (pool.isEmpty()) {
            return factory(width, height, config)
        }
        // Only the top bitmap is checked; on a size or config mismatch a new bitmap is made and
        // the pool is left unchanged.
        val pop = pool.peek() ?: return factory(width, height, config)
        if (pop.width != width || pop.height != height || pop.config != config) {
            return factory(width, height, config)
        }
        return pool.pop()
    }

    override fun putBitmap(bitmap: Bitmap) {
        // Bitmaps that arrive once maxSize is reached are dropped, not pooled.
        if (pool.size >= maxSize) {
            return
        }
        pool.push(bitmap)
    }
}
