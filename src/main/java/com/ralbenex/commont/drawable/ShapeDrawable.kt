package com.ralbenex.commont.drawable

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asComposeColorFilter
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * Draws a Compose Shape as a fill, a stroke or both. The stroke stays inside the bounds.
 */
class ShapeDrawable(
    private val state: ShapeDrawableState,
) : DrawScopeDrawable(state) {

    constructor(context: Context) : this(
        ShapeDrawableState(
            density = Density(context),
        ),
    )

    private var fillBrush: Brush? = null
    private var strokeBrush: Brush? = null
    private var stroke: Stroke? = null
    private var composeColorFilter: ColorFilter? = null
    private var strokeOutline: Outline? = null

    /**
     * Shape used to draw the fill and stroke of this Drawable.
     *
     * This shape will be used to create a [Outline] when [onBoundsChange] is called.
     */
    private var shape: Shape = RectangleShape
    /**
     * Set only by updateOutline, from setShape or onBoundsChange. Drawing with a fill brush before
     * either has run throws.
     */
    private lateinit var outline: Outline

    private var alpha = 1f

    /**
     * The stroke outline is smaller than the bounds by one stroke width, because drawContent
     * insets by half the width on each side. For example, 100x60 bounds with an 8 px stroke give a
     * 92x52 outline.
     */
    private fun updateStrokeOutline() {
        val stroke = stroke ?: return
        val width = bounds.width() - stroke.width
        val height = bounds.height() - stroke.width
        // A stroke as wide as the bounds leaves no room, so no stroke is drawn. The fill is still
        // drawn.
        if (width <= 0f || height <= 0f) {
            strokeOutline = null
            return
        }
        strokeOutline = shape.createOutline(Size(width, height), layoutDirection, this)
    }

    override fun drawContent(drawScope: DrawScope): Unit = with(drawScope) {
        fillBrush?.let {
            drawOutline(
                outline = outline,
                brush = it,
                alpha = alpha,
                colorFilter = composeColorFilter,
            )
        }
        stroke?.let { stroke ->
            val strokeOutline = strokeOutline ?: return
            val strokeBrush = strokeBrush ?: return
            drawIntoCanvas { canvas ->
                val previousSize = drawContext.size
                canvas.save()
                try {
                    // Inset by half of the stroke width so the stroke stays inside the bounds.
                    drawContext.transform.inset(
                        stroke.width / 2.0f,
                        stroke.width / 2.0f,
                        stroke.width / 2.0f,
                        stroke.width / 2.0f
                    )
                    drawOutline(
                        outline = strokeOutline,
                        brush = strokeBrush,
                        alpha = alpha,
                        style = stroke,
                        colorFilter = composeColorFilter,
                    )
                } finally {
                    // inset also shrinks drawContext.size, so the size is put back along with the
                    // canvas. Otherwise later drawing in this scope would use the inset size.
                    canvas.restore()
                    drawContext.size = previousSize
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = when {
        // With no brush or zero alpha, nothing is painted.
        alpha == 0f || (fillBrush == null && strokeBrush == null) -> PixelFormat.TRANSPARENT
        // Only a full-alpha, unfiltered rectangle covers every pixel of the bounds.
        alpha == 1f && composeColorFilter == null && shape == RectangleShape && fillBrush != null ->
            PixelFormat.OPAQUE

        else -> PixelFormat.TRANSLUCENT
    }

    /**
     * Removes the fill brush for this Drawable.
     */
    fun clearFillBrush(): ShapeDrawable {
        fillBrush = null
        invalidateSelf()
        return this
    }

    /**
     * Removes the stroke and stroke brush for this Drawable.
     */
    fun clearStroke(): ShapeDrawable {
        // The old strokeOutline is not used while stroke is null. setStroke rebuilds it.
        stroke = null
        strokeBrush = null
        invalidateSelf()
        return this
    }

    /**
     * Returns the shared [ShapeDrawableState] of this Drawable.
     */
    override fun getConstantState(): ShapeDrawableState =
        state

    /**
     * Sets the brush for filling the area of this Drawable.
     */
    fun setFillBrush(brush: Brush): ShapeDrawable {
        fillBrush = brush
        invalidateSelf()
        return this
    }

    /**
     * Sets the shape for this Drawable. The outline is created by [Shape.createOutline].
     */
    fun setShape(shape: Shape): ShapeDrawable {
        this.shape = shape
        // Both the fill and stroke outlines depend on the shape, so both are rebuilt.
        updateOutline()
        invalidateSelf()
        return this
    }

    /**
     * Sets the [Stroke] style used to draw the outline of the [shape] of this Drawable.
     */
    fun setStroke(stroke: Stroke): ShapeDrawable {
        this.stroke = stroke
        updateStrokeOutline()
        invalidateSelf()
        return this
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Bounds are already updated here, so both outlines are resized to match.
        updateOutline()
    }

    /**
     * Configure the data used to create the [Stroke] style for the [shape] of this Drawable.
     *
     * @param width the stroke width in dp
     * @param miter see [Stroke.miter]
     * @param cap see [Stroke.cap]
     * @param join see [Stroke.join]
     * @param pathEffect see [Stroke.pathEffect]
     */
    fun setStrokeStyle(
        width: Float,
        miter: Float = 4f,
        cap: StrokeCap = Stroke.DefaultCap,
        join: StrokeJoin = Stroke.DefaultJoin,
        pathEffect: PathEffect? = null,
    ): ShapeDrawable {
        // The dp width is turned into pixels once, with this Drawable's density. For example, 2 dp
        // at density 3 gives a 6 px stroke.
        setStroke(
            Stroke(
                width = width.dp.toPx(),
                miter = miter,
                cap = cap,
                join = join,
                pathEffect = pathEffect,
            ),
        )
        return this
    }

    /**
     * Specify an alpha value for the drawing. 0 means fully
     * transparent, and 255 means fully opaque.
     */
    override fun setAlpha(alpha: Int) {
        // Maps 0..255 onto 0..1, so 128 gives about 0.502. Values outside the range are clamped.
        this.alpha = (alpha / 255f).coerceIn(0f, 1f)
        invalidateSelf()
    }

    /**
     * Specify an optional color filter for the drawable.
     *
     * @see ColorFilter
     */
    override fun setColorFilter(colorFilter: android.graphics.ColorFilter?) {
        this.composeColorFilter =
            colorFilter?.asComposeColorFilter()
    }

    /**
     * Sets the Brush for drawing the outline of this Drawable. If [strokeBrush] is `null`,
     * the outline will not be drawn. If [setStroke] has not been called, [strokeBrush] is ignored.
     */
    fun setStrokeBrush(brush: Brush): ShapeDrawable {
        strokeBrush = brush
        invalidateSelf()
        return this
    }

    private fun updateOutline() {
        outline = shape.createOutline(
            size = Size(bounds.width().toFloat(), bounds.height().toFloat()),
            layoutDirection = layoutDirection,
            density = this@ShapeDrawable,
        )
        updateStrokeOutline()
    }

    /**
     * ConstantState for [ShapeDrawable] which does not support any configuration changes
     */
    class ShapeDrawableState(density: Density) : DrawScopeState(density) {
        override fun newDrawable(): ShapeDrawable =
            ShapeDrawable(state = this)

        /**
         * Returns 0, so no configuration change makes this state be rebuilt.
         */
        override fun getChangingConfigurations(): Int = 0
    }
}
