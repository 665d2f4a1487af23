package jp.co.cyberagent.android.gpuimage

import android.graphics.Bitmap

/**
 * A pool for consecutive preview renders: the helper draws into one bitmap while the last result
 * stays on screen, and the two swap on the next render. At most two bitmaps are kept.
 */
class PingPongBitmapPool : OffScreenGLSurfaceHelper.BitmapPool {

    private val free = ArrayDeque<Bitmap>()
    private var lastResult: Bitmap? = null

    /** A returned bitmap of the same size and config is reused; the last result never is. */
    override fun getBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        val index = free.indexOfFirst {
            !it.isRecycled && it !== lastResult && it.width == width && it.height == height && it.config == config
        }
        if (index >= 0) return free.removeAt(index)
        return Bitmap.createBitmap(width, height, config)
    }

    override fun putBitmap(bitmap: Bitmap) {
        if (bitmap.isRecycled || free.any { it === bitmap }) return
        free.addLast(bitmap)
        // Only the two bitmaps that take turns are kept; an older one is dropped.
        while (free.size > 2) {
            val old = free.removeFirst()
            if (old !== lastResult) old.recycle()
        }
    }

    override fun setLastResultBitmap(bitmap: Bitmap?) {
        lastResult = bitmap
    }

    override fun getLastResultBitmap(): Bitmap? = lastResult

    /** Recycles the pooled bitmaps; the last result belongs to the caller and is only forgotten. */
    override fun clear() {
        free.forEach { if (it !== lastResult) it.recycle() }
        free.clear()
        lastResult = null
    }
}
