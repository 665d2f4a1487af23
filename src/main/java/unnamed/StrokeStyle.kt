/*
 * Holds a stroke size and softness percent and writes them to an Android Paint. Part of the size
 * becomes the stroke width and the rest becomes a blur mask taken from the cache. drawWith borrows
 * another StrokeSettings' values for one block, then restores its own.
 */
package unnamed

import android.graphics.Paint
import androidx.annotation.FloatRange

class StrokeStyle(
    private val maskFactory: BlurFilterCache = BlurFilterCache(),
) {
    @FloatRange(from = 0.0, to = 100.0)
    var percent = 0f
        set(value) {
            // Clamped to 0–100, so 150 is stored as 100.
            field = value.coerceIn(0f, 100f)
        }

    var size = 0f
    var blurRadius = 0f

    /**
     * Percent 50 and size 10 give (1 − 0.25) × 10 = 7.5, leaving a spread of 2.5; at 100 the width
     * is half the size.
     */
    val innerWidth: Float
        get() = (1f - (percent * 0.5f / 100f)) * size

    val spread: Float
        get() = size - innerWidth

    fun applyTo(
        paint: Paint,
        scale: Float = 1f,
        style: Paint.Style = Paint.Style.STROKE,
    ) {
        paint.strokeWidth = innerWidth * scale
        paint.maskFilter = maskFactory.blurMask(spread * scale)
        paint.style = style
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
    }

    /**
     * The copy gets its own cache from createCache.
     */
    fun copy(): StrokeStyle =
        StrokeStyle(maskFactory.createCache()).also { copy ->
            copy.percent = percent
            copy.size = size
            copy.blurRadius = blurRadius
        }

    fun clearMask(paint: Paint) {
        paint.maskFilter = null
    }

    fun drawWith(source: StrokeSettings, paint: Paint, block: () -> Unit) {
        val oldSize = size
        val oldPercent = percent

        size = source.size()
        percent = source.percent()

        applyTo(paint)
        block()

        clearMask(paint)

        size = oldSize
        percent = oldPercent
    }
}
