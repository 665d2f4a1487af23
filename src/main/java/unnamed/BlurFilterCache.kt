package unnamed

import android.graphics.BlurMaskFilter

/**
 * Keeps one blur mask filter per radius, so strokes with the same soft edge share a filter.
 */
class BlurFilterCache {
    private val filters = HashMap<Float, BlurMaskFilter>()

    /** A normal blur of [radius] pixels, the same instance for the same radius; null (no blur) when [radius] is not positive. */
    fun blurMask(radius: Float): BlurMaskFilter? {
        if (radius <= 0f) return null
        return filters.getOrPut(radius) { BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) }
    }

    /** The soft-edge width of the erase brush, set from its stroke width. */
    private var width = 0f

    /** Sets the erase brush's soft-edge width and picks its filter. */
    fun updateWidth(width: Float) {
        this.width = width
    }

    fun featherWidth(): Float = width

    /** The filter for the current soft-edge width; null when it is not positive. */
    fun maskFilter(): BlurMaskFilter? = blurMask(width)

    /** A new, empty cache, so a copied style keeps its filters apart. */
    fun createCache(): BlurFilterCache = BlurFilterCache()
}
