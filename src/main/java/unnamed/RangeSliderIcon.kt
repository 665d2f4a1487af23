/*
 * Extends RoundedRangeBar with an optional anchor value, drawable thumbs and custom track brushes.
 * The anchor becomes a 0..1 fraction that blocks starting a drag while the thumb sits exactly on
 * it and adds a tick beside the current fraction. The raw anchor picks the thumb drawable and
 * track color and triggers vibrations. The thumb is drawn with currentDrawable when one is set,
 * otherwise by the base class.
 */
package unnamed

import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

class RangeSliderIcon(
    valueRange: ClosedFloatingPointRange<Float>,
    value: Float,
    step: Float,
    trackHeight: Dp = 20.dp,
    thumbWidth: Dp = 3.dp,
    thumbHeight: Dp = 4.dp,
    private val anchor: Float = Float.NaN,
    private val startDrawable: Drawable?,
    private val endDrawable: Drawable?,
    private val startColor: Int? = null,
    private val endColor: Int? = null,
    private val colors: IntArray? = null,
    private val solidColor: Int? = null,
) : RoundedRangeBar(
    range = valueRange,
    value = value,
    step = step,
    trackHeight = trackHeight,
    thumbWidth = thumbWidth,
    thumbHeight = thumbHeight
) {
    private var currentDrawable: Drawable? = startDrawable

    /**
     * NaN means there is no usable anchor, either because none was given or because it equals the
     * range start. For a range 0..10, an anchor of 2.5 gives 0.25, and values outside the range
     * clamp to 0 or 1.
     */
    private var anchorFraction = kotlin.run {
        if (!anchor.isNaN()) {
            if (anchor != valueRange.start) {
                ((anchor - valueRange.start) / (valueRange.endInclusive - valueRange.start)).coerceIn(
                    0f, 1f
                )
            } else {
                Float.NaN
            }
        } else {
            Float.NaN
        }
    }

    /**
     * Lazy, so generateBrush runs once, on the first getBrush call. A non-null solidColor
     * replaces the default brush.
     */
    private val brushDelegate by lazy {
        generateBrush()
    }

    /**
     * Seeds the base brush state at construction with the colors array, the start/end pair or the
     * gray fallback.
     */
    init {
        getBrushStateHolder().value = createDefaultBrush()
    }

    override fun updateDensity(density: Density) {
        super.updateDensity(density)
        with(density) {
            // Both drawables are made square, thumbWidth in pixels per side, which is the size
            // drawSliderCircles later paints.
            val size = thumbWidth.roundToPx()
            endDrawable?.setBounds(0, 0, size, size)
            startDrawable?.setBounds(0, 0, size, size)
        }
    }

    override fun canStartDrag(): Boolean {
        // NaN never equals anything, so with no usable anchor a drag can always start.
        return anchorFraction != getFraction()
    }

    override fun updateTrackColor(oldValue: Float, newValue: Float) {
        if (!anchor.isNaN()) {
            // Rounded values are compared, so with anchor 3 any new value in [2.5, 3.5) counts as
            // on the anchor. Without an anchor, only the exact range start shows startDrawable.
            if (newValue.roundToInt() == anchor.roundToInt()) {
                currentDrawable = startDrawable
                trackColorState.value = activeTrackColor
            } else {
                currentDrawable = endDrawable
                trackColorState.value = inactiveTrackColor
            }
        } else if (newValue == valueRange.start) {
            currentDrawable = startDrawable
            trackColorState.value = activeTrackColor
        } else {
            currentDrawable = endDrawable
            trackColorState.value = inactiveTrackColor
        }
    }

    override fun performBoundaryFeedback(pointAValue: Float, newValue: Float, isLeft: Boolean) {
        if (newValue == valueRange.start || newValue == valueRange.endInclusive) {
            // Vibrates when the left point lands on either range end from a different value.
            if (newValue != pointAValue && isLeft) Haptics.vibrate(100)
        }
        if (!anchor.isNaN()) {
            // A second vibration fires when the left point newly reaches the rounded anchor, so
            // one call can vibrate twice.
            if (newValue.roundToInt() == anchor.roundToInt()) {
                if (pointAValue.roundToInt() != anchor.roundToInt() && isLeft) {
                    Haptics.vibrate(100)
                }
            }
        }
    }

    override fun onDrag(size: IntSize, delta: Float): Boolean {
        if (!enabled) return false
        return super.onDrag(size, delta)
    }

    override fun drawSliderCircles(drawScope: DrawScope, thumbRadius: Float, center: Offset) {
        // Copied to a local so the null check smart-casts. With no drawable, the base class draws
        // circles.
        val currentDrawable = currentDrawable
        if (currentDrawable == null) {
            super.drawSliderCircles(drawScope, thumbRadius, center)
        } else {
            with(drawScope) {
                val preSize = this.drawContext.size
                drawContext.canvas.save()
                try {
                    // Offsets the origin by half the radius from center; the drawable's bounds set
                    // its drawn size.
                    drawContext.transform.translate(
                        left = center.x - thumbRadius / 2,
                        top = center.y - thumbRadius / 2
                    )
                    currentDrawable.draw(drawContext.canvas.nativeCanvas)
                } finally {
                    drawContext.canvas.restore()
                    // The canvas state and draw size are put back even if draw throws.
                    drawContext.size = preSize
                }
            }
        }
    }

    override fun getTickFractions(): FloatArray {
        if (anchorFraction.isNaN()) return super.getTickFractions()
        val current = getFraction()
        // Ticks come out ascending: fraction 0.7 with anchor 0.25 gives [0.25, 0.7].
        return if (current < anchorFraction) {
            floatArrayOf(current, anchorFraction)
        } else {
            floatArrayOf(anchorFraction, current)
        }
    }

    private fun generateBrush(): Brush {
        val solidColor = solidColor
        return if (solidColor != null) {
            SolidColor(Color(solidColor))
        } else {
            // brushDelegate caches this result, so getBrush keeps returning the first value.
            super.getBrush()
        }
    }

    override fun getBrush(): Brush {
        return brushDelegate
    }

    override fun createDefaultBrush(): Brush {
        val array = colors
        if (array != null) {
            // A colors array takes precedence over startColor and endColor, and each Int is read
            // as ARGB.
            return Brush.horizontalGradient(array.map {
                Color(it)
            })
        }
        val startColor = startColor
        val endColor = endColor
        return if (startColor != null && endColor != null) {
            Brush.horizontalGradient(
                listOf(
                    Color(startColor),
                    Color(endColor)
                )
            )
        } else {
            // The gray fallback is also used when only one of startColor or endColor is set.
            SolidColor(Color(0xC7, 0xC7, 0xC7, 205))
        }
    }
}
