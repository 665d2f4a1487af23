/*
 * Base class for suspending bitmap transformations identified by cacheKey: equals, hashCode and
 * toString all derive from it, so instances of different subclasses with equal keys compare equal.
 */
package unnamed

import android.graphics.Bitmap

abstract class BitmapTransformation2 {

    abstract fun cacheKey(): String

    abstract suspend fun transform(input: Bitmap, size: SizeData): Bitmap?

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is BitmapTransformation2 && this.cacheKey() == other.cacheKey()
    }

    override fun hashCode(): Int {
        return cacheKey().hashCode()
    }

    override fun toString(): String {
        return "${this::class.simpleName}(cacheKey=${cacheKey()})"
    }
}
