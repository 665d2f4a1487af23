/*
 * Draws a magnifying loupe onto a canvas and keeps it beside the finger. draw paints the caller's
 * scene once normally, then paints it again clipped to the rounded shape at
 * drawOffsetX/drawOffsetY. In that second pass the scene is shifted so the touch point lands at
 * the shape's center and is scaled by scale. An icon drawable, scaled by contentScale, is drawn on
 * top. updateTouchPosition must run before drawing to set touchPoint and the draw offsets, and it
 * swaps the loupe between left and right when the touch comes near it; updateStrokeWidth derives
 * scale and contentScale from a stroke width compared with the drawable's width.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import com.ralbenex.commont.R
import kotlin.math.roundToInt

class Magnifier(
    context: Context,
    size: Float = Float.NaN,
    fillColor: Color = Color.Unspecified,
    strokeColor: Color = Color.Unspecified,
) {
    companion object {
        const val MAGNIFIER_KEY = "magnifier_key"

        private fun createPaint(size: Float, fillColor: Color, strokeColor: Color): Paint {
            // A NaN size (the default) or either color left Unspecified falls back to the default
            // paint, so all three must be given to get a custom one.
            return if (!size.isFinite() || fillColor == Color.Unspecified || strokeColor == Color.Unspecified) {
                BitmapGenerator.defaultPaint()
            } else {
                BitmapGenerator.createPaint(size.roundToInt(), fillColor.toArgb(), strokeColor.toArgb())
            }
        }

        private fun createDrawable(context: Context, magnifier: Magnifier): Drawable? {
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_pe_magnifier_circle) ?: return null
            val dp42 = DensityUtils.dpToPx(context, 42f)
            val x = magnifier.shape.centerX.roundToInt()
            val y = magnifier.shape.centerY.roundToInt()
            // Bounds are set once, when the lazy drawable is first read, from the shape's center
            // at that moment, with the 42dp value passed to createCenteredRect.
            drawable.bounds = RectUtils.INSTANCE.createCenteredRect(x, y, dp42)
            return drawable
        }
    }

    var offsetX = 0f
    var offsetY = 0f
    private var strokeWidth = 0f
    var scale = 1f
    var contentScale = 0f

    /**
     * Starts equal to offsetX at construction, which is 0; only updateTouchPosition changes it
     * afterwards.
     */
    var drawOffsetX = offsetX
        private set
    var drawOffsetY = offsetY
        private set
    val touchPoint = PointF()
    /**
     * The shape grown by half its size on every side: for a shape from 0 to 100dp this spans -50dp
     * to 150dp on both axes. It is set once in init and serves as the proximity area that makes
     * the loupe switch sides.
     */
    private val touchBounds: RectF

    val paint: Paint by lazy { createPaint(size, fillColor, strokeColor) }
    val shape = RoundedRect().apply {
        val size = DensityUtils.dpToPx(context, 100f).toFloat()
        val roundRadius = DensityUtils.dpToPx(context, 6f).toFloat()
        setRoundRect(0f, 0f, size, size, roundRadius)
    }
    /**
     * Lazy because createDrawable reads this.shape, and by the first access the constructor has
     * finished.
     */
    val drawable: Drawable? by lazy { createDrawable(context, this) }

    /** 放大镜左显示 */
    var onLeft = true

    /** 是否显示Content */
    var showContent = true

    /**
     * Runs after shape's initializer because it is declared later, so the shape bounds are already
     * set.
     */
    init {
        touchBounds = RectF().apply {
            set(
                shape.left - shape.width / 2f,
                shape.top - shape.height / 2f,
                shape.right + shape.width / 2f,
                shape.bottom + shape.height / 2f
            )
        }
    }

    fun draw(canvas: Canvas, block: (c: Canvas) -> Unit) {
        // First pass draws the unmagnified scene.
        block.invoke(canvas)
        drawer@ run {
            val absoluteX = drawOffsetX
            val absoluteY = drawOffsetY
            val restoreCount = canvas.save()
            canvas.translate(absoluteX, absoluteY)
            try {
                // Order matters: clip first in loupe space, then move the touch point to the shape
                // center, then scale around the touch point so it stays fixed. Example: center
                // (50, 50) and touch (200, 300) translate by (-150, -250), mapping the touch to
                // the center. drawPaint fills the clip as a backdrop before block redraws the
                // scene.
                canvas.clipPath(shape.path)
                canvas.translate(shape.centerX - touchPoint.x, shape.centerY - touchPoint.y)
                canvas.scale(scale, scale, touchPoint.x, touchPoint.y)
                canvas.drawPaint(paint)
                block.invoke(canvas)
            } finally {
                // Restores even if block throws, so later drawing is not left clipped or scaled.
                canvas.restoreToCount(restoreCount)
            }
        }

        drawContent@ run {
            val absoluteX = drawOffsetX
            val absoluteY = drawOffsetY
            val restoreCount = canvas.save()
            canvas.translate(absoluteX, absoluteY)
            try {
                if (showContent) {
                    drawable?.let {
                        // 0, the initial value, means no scaling, and the icon is drawn at its
                        // bounds size.
                        if (contentScale > 0f) {
                            canvas.scale(
                                contentScale, contentScale,
                                it.bounds.exactCenterX(), it.bounds.exactCenterY()
                            )
                        }
                        it.draw(canvas)
                    }
                }
            } finally {
                canvas.restoreToCount(restoreCount)
            }
        }
    }

    fun updateStrokeWidth(strokeWidth: Float, scaleToWidth: Boolean = false) {
        if (scaleToWidth) {
            // This ratio uses the previous stroke width and only survives when the width is
            // unchanged, because the assignment below otherwise replaces scale.
            scale = this.strokeWidth / strokeWidth
        }

        val depth = Logger3.state.depth
        val offset = Logger3.state.offset
        // Logs the new values; the depth and offset read before the call are put back afterwards
        // unless another thread changed them meanwhile.
        if (Logger3.state.isEnabled) {
            val previousDepth: Int
            val previousOffset: Int
            synchronized(Logger3.state) {
                previousDepth = Logger3.state.depth
                previousOffset = Logger3.state.offset
            }
            Logger3.state.depth = depth
            Logger3.state.offset = offset
            try {
                Logger3.e("Magnifier", "setStrokeWidth: $strokeWidth, scale: $scale")
            } finally {
                // restore the previous values unless they were changed meanwhile
                synchronized(Logger3.state) {
                    if (Logger3.state.depth == depth && Logger3.state.offset == offset) {
                        Logger3.state.depth = previousDepth
                        Logger3.state.offset = previousOffset
                    }
                }
            }
        }

        // An unchanged width keeps the current scale and contentScale.
        if (this.strokeWidth == strokeWidth) return
        this.strokeWidth = strokeWidth
        // A zero or negative width, or no drawable, gives scale 1. Otherwise, with a drawable
        // width of 120: stroke 80 (at least 60) gives contentScale 1 and scale 1.5; stroke 45 (at
        // least the integer quarter 30) gives contentScale 0.25 + 15 × 0.75 / 30 = 0.625 and scale
        // 1.5; stroke 20 gives contentScale 0.25 and scale 1.5. With scaleToWidth, contentScale is
        // stroke / width and scale is 1.
        this.scale = if (strokeWidth <= 0) 1f else drawable?.bounds?.let {
            val width = it.width()
            if (scaleToWidth) {
                contentScale = strokeWidth / width
                1f
            } else if (strokeWidth >= width / 2f) {
                contentScale = 1f
                width.toFloat() / strokeWidth
            } else if (strokeWidth >= width / 4) {
                contentScale = 0.25f + (strokeWidth - width / 4f) * 0.75f / (width / 4f)
                4f * strokeWidth / width.toFloat()
            } else {
                contentScale = 1 / 4f
                width.toFloat() / strokeWidth / 4f
            }
        } ?: 1f
    }

    fun updateTouchPosition(touchX: Float, touchY: Float, offsetX: Int, height: Int) {
        touchPoint.set(touchX, touchY)

        // The touch is tested relative to where the loupe currently sits; landing inside
        // touchBounds flips it to the other side so it moves away from the finger.
        if (onLeft) {
            if (touchBounds.contains(touchX - this.offsetX, touchY - this.offsetY)) {
                onLeft = !onLeft
            }
        } else {
            if (touchBounds.contains(
                    touchX - (offsetX - this.offsetX - shape.width),
                    touchY - this.offsetY
                )
            ) {
                onLeft = !onLeft
            }
        }

        if (onLeft) {
            drawOffsetX = this.offsetX
            drawOffsetY = this.offsetY
        } else {
            // The parameter offsetX differs from the field offsetX: for example 1080 − 20 − 300
            // places the loupe at x = 760, mirroring the left margin from the right edge.
            drawOffsetX = offsetX - this.offsetX - shape.width
            drawOffsetY = this.offsetY
        }
    }

}
