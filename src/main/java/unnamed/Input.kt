/*
 * Bundles a Context with lazily created drawing helpers and a string-keyed map used as a typed
 * cache. The helpers are an anti-aliased, bitmap-filtering Paint with round joins and caps, a
 * Matrix, and SRC_IN and DST_IN transfer modes.
 */
package unnamed

import android.content.Context
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

class Input(
    val context: Context,
) {
    val cache by lazy { createCache() }

    val matrix: Matrix by lazy { createMatrix() }

    /** Returns the cached value for [key], computing and storing it on first use. */
    inline fun <reified T> getOrCompute(
        key: String,
        function: () -> T,
    ): T {
        // A stored null still counts as present, so it is returned when T is nullable rather than
        // recomputed.
        return if (!cache.containsKey(key)) {
            function().also {
                cache[key] = it
            }
        } else {
            val found = cache[key]
            if (found is T) {
                found
            } else {
                // When the key holds a value of another type, the mismatch is reported and a fresh
                // value is computed but not stored, so the old entry remains.
                reportException(RuntimeException("key{${key}} 重复了！ 需要的的是 ${T::class.java.canonicalName} ,发现的是 $found"))
                function()
            }
        }
    }


    inline fun <reified T> getCached(key: String): T {
        return cache[key] as T
    }

    val paint: Paint by lazy { createPaint() }
    val srcInMode: PorterDuffXfermode by lazy { createSrcInMode() }
    val dstInMode: PorterDuffXfermode by lazy { createDstInMode() }


    private companion object {
        private fun createPaint() = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            strokeJoin = android.graphics.Paint.Join.ROUND
            strokeCap = android.graphics.Paint.Cap.ROUND
        }

        private fun createCache() = HashMap<String, Any?>()

        private fun createSrcInMode() = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        private fun createDstInMode() = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

        private fun createMatrix() = Matrix()
    }
}
