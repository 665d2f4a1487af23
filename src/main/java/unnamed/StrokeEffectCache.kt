/*
 * Turns a plain Stroke and a numeric effect id into a Stroke that carries a dash or stamped-dot
 * path effect, and remembers each result. getStroke first checks a one-slot holder for the last
 * result, then a ten-entry LRU cache, and builds a new Stroke only when both miss, storing it in
 * both. Both lookups match on the effect id together with equality of the incoming Stroke.
 */
package unnamed

import android.util.LruCache

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StampedPathEffectStyle
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke

class StrokeEffectCache : StrokeProvider {

    companion object {
        /**
         * Turns the stroke width into a dash length so short that a round cap draws it as a dot;
         * width 4 gives 0.00004.
         */
        internal const val EPSILON = 0.00001f
    }

    data class CacheKey(val effect: Int, val stroke: Stroke)

    /**
     * Mutable single slot whose key and value are overwritten in place on each store.
     */
    private data class CacheEntry(
        override var key: CacheKey,
        override var value: Stroke
    ) : Map.Entry<CacheKey, Stroke> {

        fun getValueFor(effectId: Int, stroke: Stroke): Stroke? {
            return if (key.effect == effectId && key.stroke == stroke) value else null
        }

        fun getValueForKey(key: CacheKey): Stroke? {
            return if (this.key == key) value else null
        }

        fun replace(effectId: Int, stroke: Stroke, newValue: Stroke) {
            val newKey = CacheKey(effectId, stroke)
            key = newKey
            value = newValue
        }

        fun replaceEntry(key: CacheKey, newValue: Stroke) {
            this.key = key
            value = newValue
        }

    }

    /**
     * Starts with effect id -1, which getStroke returns early for, so this placeholder is never
     * matched.
     */
    private val lastEntry = CacheEntry(
        CacheKey(-1, Stroke()),
        Stroke()
    )

    private val cache: LruCache<CacheKey, Stroke> = StrokeLruCache(10)

    private fun Stroke.createAltered(
        width: Float = this.width,
        cap: StrokeCap = this.cap,
        join: StrokeJoin = this.join,
        miter: Float = this.miter,
        pathEffect: PathEffect? = this.pathEffect
    ): Stroke {
        return Stroke(width, miter, cap, join, pathEffect)
    }

    override fun getStroke(effectId: Int, stroke: Stroke): Stroke {
        // An id of -1, or a zero or negative width, skips both effects and caching and returns the
        // caller's own Stroke.
        if (effectId == -1 || stroke.width <= 0f) {
            return stroke
        }
        val cacheResult = lastEntry.getValueFor(effectId, stroke)
        if (cacheResult != null) {
            return cacheResult
        }
        val entryKey = CacheKey(effectId, stroke)
        // A hit here is also copied into lastEntry, so an immediate repeat of the same request
        // skips the LRU lookup.
        val cachedValue = cache[entryKey]
        if (cachedValue != null) {
            lastEntry.replaceEntry(entryKey, cachedValue)
            return cachedValue
        }
        // Unknown ids are cached too, with the input Stroke as their value.
        return buildStrokeEffect(effectId, stroke).also { value ->
            lastEntry.replaceEntry(entryKey, value)
            cache.put(entryKey, value)
        }
    }

    private fun buildStrokeEffect(
        effectId: Int,
        strokeValue: Stroke
    ) = when (effectId) {
        // With width 5 the intervals are 20 on, 10 off, 0 on, 10 off, 0.00005 on, 10 off, so the
        // pattern repeats every 50.
        4 -> {
            val patternSize = strokeValue.width * 2f
            val strokeWidth = strokeValue.width
            val pattern = floatArrayOf(
                (2f * patternSize),
                patternSize,
                (0f * strokeWidth),
                patternSize,
                strokeWidth * EPSILON,
                patternSize
            )

            val dashEffect = PathEffect.dashPathEffect(
                intervals = pattern,
                phase = 0f
            )

            val alternateStroke =
                strokeValue.createAltered(
                    pathEffect = dashEffect,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            alternateStroke
        }
        // With width 4 the dashes are 12 on and 8 off; round caps extend each dash by half the
        // width at both ends, which leaves a visible gap of about 4.
        1 -> {
            val strokeWidth = strokeValue.width

            val pattern = floatArrayOf(
                (3f * strokeWidth),
                (strokeWidth * 2f)
            )

            val dashEffect = PathEffect.dashPathEffect(
                intervals = pattern,
                phase = 0f
            )

            val alternateStroke =
                strokeValue.createAltered(
                    pathEffect = dashEffect,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            alternateStroke
        }
        // With width 5 this draws a 20-long dash, a 10 gap, a dot and another 10 gap, repeating
        // every 50.
        3 -> {
            val patternSize = strokeValue.width * 2f
            val strokeWidth = strokeValue.width

            val pattern = floatArrayOf(
                (2f * patternSize),
                patternSize,
                strokeWidth * EPSILON,
                patternSize
            )

            val dashEffect = PathEffect.dashPathEffect(
                intervals = pattern,
                phase = 0f
            )

            val alternateStroke =
                strokeValue.createAltered(
                    pathEffect = dashEffect,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            alternateStroke
        }
        // Stamps a circle as wide as the stroke every two widths, so width 6 gives 6-wide dots 12
        // apart. Translate moves the shape along the path without rotating it, and the original
        // cap and join are kept.
        2 -> {
            val markWidthMultiplier = 2f

            val markWidth = strokeValue.width * markWidthMultiplier

            val path = Path()
            val halfDot = strokeValue.width / 2f

            // A full circle with the stroke width as diameter, stamped along the path
            path.addArc(
                Rect(-halfDot, -halfDot, halfDot, halfDot), 0f, 360f
            )

            val test = PathEffect.stampedPathEffect(
                shape = path,
                advance = markWidth,
                phase = 0f,
                style = StampedPathEffectStyle.Translate
            )

            val alteredStroke = strokeValue.createAltered(
                pathEffect = test,
                cap = strokeValue.cap,
                join = strokeValue.join
            )
            alteredStroke
        }
        else -> strokeValue
    }
}
