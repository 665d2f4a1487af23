/*
 * Draws guide indicators on a view: each IndicatorLine marks a point with a small stroked circle
 * and trails a fading line to a second point, while DrawableIndicatorLine instead places a
 * drawable centred on its start point. GuideCoverView owns the list, and onDraw hands every entry
 * one shared IndicatorContext whose single Paint and sizes all lines reuse in turn. Geometry lives
 * in each line's startPoint and endPoint, and the dirty flag decides when a cached gradient or
 * drawable bounds get rebuilt, so after moving points a caller must invalidate the line before the
 * next draw.
 */
package com.ralbenex.telsatec.guide

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt
import unnamed.DensityUtils2

class GuideCoverView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val indicatorLineArray: MutableList<IndicatorLine> by lazy { ArrayList<IndicatorLine>() }
    /**
     * Created on first draw and kept for the view's life, so every line shares its Paint and
     * measurements.
     */
    private val indicatorLineContext by lazy { IndicatorContext(this.context) }

    fun addIndicatorLine(line: IndicatorLine): GuideCoverView {
        indicatorLineArray.add(line)
        return this
    }

    /**
     * Trims from the end or pads with plain IndicatorLine instances until the size equals count;
     * with 5 lines, count 3 removes the last two and count 7 appends two.
     */
    fun setIndicatorCount(@IntRange(0) count: Int): List<IndicatorLine> {
        if (indicatorLineArray.size > count) {
            val eachCount = indicatorLineArray.size - count
            repeat(eachCount) {
                indicatorLineArray.removeAt(indicatorLineArray.lastIndex)
            }
        } else if (indicatorLineArray.size < count) {
            val eachCount = count - indicatorLineArray.size
            repeat(eachCount) {
                indicatorLineArray.add(IndicatorLine())
            }
        }
        // Every kept line is marked dirty so its gradient or bounds are rebuilt on the next draw.
        indicatorLineArray.forEach { it.invalidate() }
        // Returns the live backing list, so callers can set points on these lines directly.
        return indicatorLineArray
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each line sets the paint fields it needs before drawing, since the Paint is shared.
        indicatorLineArray.forEach { it.drawLine(indicatorLineContext, canvas) }
    }

    class IndicatorContext(context: Context) : ContextWrapper(context), DensityUtils2.DensityConverter {

        val radius = dpToPx(5).toFloat()
        val strokeWidth = dpToPx(2).toFloat()

        val lineColor = Color.WHITE
        val startColor = Color.WHITE
        /**
         * Changing endColor does not mark lines dirty, so cached gradients keep the old colour
         * until invalidated.
         */
        var endColor = Color.TRANSPARENT

        val paint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                strokeCap = Paint.Cap.ROUND
                strokeJoin = Paint.Join.ROUND
            }
        }

        override val context: Context
            get() = this
    }

    open class IndicatorLine() {
        open fun drawLine(context: IndicatorContext, canvas: Canvas) {
            val paint = context.paint
            paint.color = context.lineColor
            paint.strokeWidth = context.strokeWidth
            paint.style = Paint.Style.STROKE
            // A full 360 degree arc without centre draws the outline of a circle of radius around
            // startPoint.
            canvas.drawArc(
                startPoint.x - context.radius,
                startPoint.y - context.radius,
                startPoint.x + context.radius,
                startPoint.y + context.radius,
                0f,
                360f,
                false,
                paint
            )
            paint.shader = getGradient(context)
            //绘制渐变线
            paint.strokeWidth = context.strokeWidth / 2f
            // Begins at the top edge of the circle, not its centre, so the line does not cross the
            // ring.
            canvas.drawLine(
                startPoint.x, startPoint.y - context.radius,
                endPoint.x, endPoint.y,
                paint
            )
            // Cleared so the next line's circle on the shared Paint is not drawn with this
            // gradient.
            paint.shader = null
        }

        val startPoint = PointF()
        val endPoint = PointF()

        /**
         * Starts true so the first draw always builds the gradient or bounds; both line kinds
         * share it.
         */
        var dirty = true
        private var gradient: LinearGradient? = null

        /**
         * Returns the cached gradient while the line is clean, otherwise builds one over the drawn
         * segment and caches it.
         */
        fun getGradient(context: IndicatorContext): LinearGradient {
            if (!dirty) {
                val gradient = gradient
                if (gradient != null) {
                    return gradient
                }
            }

            return LinearGradient(
                //绘制相对于圆点的渐变线
                startPoint.x, startPoint.y - context.radius,
                endPoint.x, endPoint.y,
                context.startColor,
                context.endColor,
                Shader.TileMode.CLAMP
            ).apply {
                this@IndicatorLine.gradient = this
                this@IndicatorLine.dirty = false
            }
        }

        fun invalidate() {
            dirty = true
        }
    }

    class DrawableIndicatorLine(@DrawableRes private val drawableRes: Int) : IndicatorLine() {
        private var drawable: Drawable? = null
        private var loaded = false
        /**
         * The drawable is looked up once; if that gives null, loaded still stays true and nothing
         * is ever drawn.
         */
        override fun drawLine(context: IndicatorContext, canvas: Canvas) {

            if (!loaded) {
                drawable = ContextCompat.getDrawable(context, drawableRes)
                loaded = true
            }

            drawable?.apply {
                // endPoint is width and height here: startPoint (100, 200) with endPoint (40, 20)
                // gives bounds 80, 190, 120, 210.
                if (dirty) {
                    //以 startPoint 为中心, endPoint 为宽高
                    setBounds(
                        (startPoint.x - endPoint.x / 2f).roundToInt(),
                        (startPoint.y - endPoint.y / 2f).roundToInt(),
                        (startPoint.x + endPoint.x / 2f).roundToInt(),
                        (startPoint.y + endPoint.y / 2f).roundToInt(),
                    )
                    dirty = false
                }
                draw(canvas)
            }
        }

        /**
         * Does not mark the line dirty, so after the first draw call invalidate for new bounds to
         * apply.
         */
        fun setStartPoint(x: Number, y: Number): DrawableIndicatorLine {
            startPoint.set(x.toFloat(), y.toFloat())
            return this
        }

        fun setEndPoint(x: Number, y: Number): DrawableIndicatorLine {
            endPoint.set(x.toFloat(), y.toFloat())
            return this
        }
    }
}
