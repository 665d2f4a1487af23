/*
 * Caches a string derived from a bitmap and treats it as stale once that bitmap is recycled,
 * swapped for another, or its generation ID changes. setCachedValue stores the value together with
 * the bitmap's current generation ID, and getCachedValue compares the two on every read, clearing
 * both on a mismatch. getOrCompute relies on that pair to run the computation only when no valid
 * value is cached.
 */
package unnamed

import android.graphics.Bitmap

class GenerationCachedString(
    initialBitmap: Bitmap,
    private var cachedValue: String? = null
) : BitmapLayer(initialBitmap) {


    private var generationId: Int = if (isRecycled()) {
        -1
    } else {
        initialBitmap.generationId
    }
    override fun setBitmap(bitmap: Bitmap) {
        val oldBitmap = getBitmap()
        super.setBitmap(bitmap)
        if (bitmap != oldBitmap) {
            invalidate()
        }
    }
    fun getCachedValue(): String? {
        if (cachedValue == null) return null
        if (isRecycled()) {
            invalidate()
            return null
        }
        // Android changes generationId whenever the bitmap's pixels are modified, so any drawing
        // into it after caching makes this read return null.
        if (getBitmap().generationId != generationId) {
            invalidate()
            return null
        }
        return cachedValue
    }


    fun setCachedValue(value: String?) {
        if (value == null) { // 传递 null 时更新为无效
            invalidate()
            return
        }


        if (isRecycled()) {
            return
        }

        this.cachedValue = value
        this.generationId = getBitmap().generationId
    }


    fun invalidate() {
        cachedValue = null

        generationId = 0


    }

    fun updateBitmap(
        newBitmap: Bitmap,
        newCachedValue: String?,
        recycleOldBitmap: Boolean
    ) {

        if (newBitmap == getBitmap()) {
            setCachedValue(newCachedValue)
            return
        }

        val oldBitmap = this.getBitmap()
        setBitmap(newBitmap)
        setCachedValue(newCachedValue)

        if (recycleOldBitmap) {
            oldBitmap.recycle()
        }
    }

    fun getOrCompute(computation: (GenerationCachedString) -> String): String? {
        return getCachedValue()?:run {
            computation(this).also {
                setCachedValue(it)
            }
        }
    }

}
