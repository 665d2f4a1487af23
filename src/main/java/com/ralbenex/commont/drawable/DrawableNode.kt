package com.ralbenex.commont.drawable

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import kotlin.math.roundToInt

/**
 * Sizes the content to the drawable's aspect ratio and draws the drawable. It also acts as the
 * drawable's callback, so animation frames trigger redraws.
 */
class DrawableNode(
    drawable: Drawable,
    contentScale: ContentScale,
) : Modifier.Node(),
    DrawModifierNode,
    LayoutModifierNode,
    Drawable.Callback {

    /** the drawable to draw **/
    var drawable = drawable
        private set(value) {
            field = value
        }

    /** the scale to use to configure the drawable bounds **/
    var contentScale = contentScale
        private set(value) {
            field = value
        }

    /**
     * draw invalidation is triggered manually from invalidateDrawable and update
     */
    override val shouldAutoInvalidate = false

    /**
     * The main-thread Handler is created only when the drawable first schedules or unschedules
     * work.
     */
    private val handlerLazy = lazy { Handler(Looper.getMainLooper()) }

    private val handler by handlerLazy

    private var lastSize = Size.Unspecified

    init {
        // isAttached is false during construction, so this returns early. The real attach happens
        // in onAttach.
        attachDrawable()
        lastSize = Size.Unspecified
    }

    private fun attachDrawable() {
        // The callback and animation are held only while attached, so a detached node is never
        // invalidated.
        if (!isAttached) return
        drawable.callback = this
        (drawable as? Animatable)?.start()
        // Resetting this forces the next draw to recompute bounds for the current drawable.
        lastSize = Size.Unspecified
        invalidateDraw()
    }

    private fun detachDrawable() {
        (drawable as? Animatable)?.stop()
        drawable.callback = null
    }

    override fun ContentDrawScope.draw() {
        // A zero-sized area has nothing to draw and would give empty bounds.
        if (size.width <= 0 || size.height <= 0) return
        updateBounds(size)
        drawIntoCanvas {
            drawable.draw(it.nativeCanvas)
        }
    }

    override fun invalidateDrawable(who: Drawable) {
        if (who == drawable) {
            invalidateDraw()
        }
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val childConstraints: Constraints
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        val hasFixedWidth = constraints.hasFixedWidth
        val hasFixedHeight = constraints.hasFixedHeight
        // Without a positive intrinsic size there is no aspect ratio, so the constraints pass
        // through unchanged.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            childConstraints = constraints
        } else {
            // Whatever parameters are passed, adjust them to respect the drawable's aspect ratio, if it has one.
            val drawableAspectRatio = intrinsicWidth.toFloat() / intrinsicHeight.toFloat()
            when {
                hasFixedWidth && hasFixedHeight -> return measureAndLayout(measurable, constraints)
                hasFixedWidth -> {
                    val width = constraints.maxWidth
                    // For example, a fixed width of 300 with a 400x200 drawable (ratio 2) gives
                    // height 150, then clamped to the constraints.
                    val height = constraints.constrainHeight((width / drawableAspectRatio).roundToInt())
                    childConstraints = Constraints.fixed(width, height)
                }
                hasFixedHeight -> {
                    val height = constraints.maxHeight
                    val width = constraints.constrainWidth((height * drawableAspectRatio).roundToInt())
                    childConstraints = Constraints.fixed(width, height)
                }
                else -> {
                    // For example, a 400x200 drawable with max 300x100 gives width 300 and
                    // computed height 150. Height clamps to 100, width becomes 200, and the result
                    // is 200x100.
                    var width = constraints.constrainWidth(intrinsicWidth)
                    val computedHeight = (width / drawableAspectRatio).roundToInt()
                    val height = constraints.constrainHeight(computedHeight)
                    if (height != computedHeight) {
                        // Recalculate the width based on the constrained height
                        val computedWidth = constraints.constrainWidth((height * drawableAspectRatio).roundToInt())
                        // Choose the smallest of the new width and current width.
                        width = width.coerceAtMost(computedWidth)
                    }
                    childConstraints = Constraints.fixed(width, height)
                }
            }
        }
        return measureAndLayout(measurable, childConstraints)
    }

    private fun MeasureScope.measureAndLayout(measurable: Measurable, childConstraints: Constraints): MeasureResult {
        val placeable = measurable.measure(childConstraints)
        return layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }

    override fun onAttach() {
        super.onAttach()
        attachDrawable()
    }

    override fun onDetach() {
        super.onDetach()
        detachDrawable()
    }

    override fun onMeasureResultChanged() {
        super.onMeasureResultChanged()
    }

    /**
     * update the drawable bounds to fit within the new size.
     */
    fun updateBounds(size: Size) {
        // Bounds are recomputed only when the draw size changes, or after attach or update resets lastSize.
        if (lastSize == size || size == Size.Unspecified) return
        lastSize = size
        // fits a drawable to the given size, centered within the size,
        // and has the contentscale contentScale
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            // scale the drawable so that it fits within the bounds using contentScale
            val scaleFactor = contentScale.computeScaleFactor(
                Size(intrinsicWidth.toFloat(), intrinsicHeight.toFloat()),
                size
            )

            // the scaled size of the drawable
            val computedWidth = intrinsicWidth * scaleFactor.scaleX
            val computedHeight = intrinsicHeight * scaleFactor.scaleY

            // The drawable is centered. For example, a 300x300 area with Fit on 400x200 gives
            // scale 0.75 and 300x150, so the bounds are 0, 75, 300, 225.
            val left = ((size.width - computedWidth) / 2f).roundToInt()

            val top = ((size.height - computedHeight) / 2f).roundToInt()

            // compute the right / bottom relative to the size
            val right = (left + computedWidth).roundToInt()

            val bottom = (top + computedHeight).roundToInt()

            drawable.setBounds(left, top, right, bottom)
        } else {
            // There's no intrinsic bounds so don't bother scaling it.
            drawable.setBounds(0, 0, size.width.roundToInt(), size.height.roundToInt())
        }
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        // The drawable supplies an uptime-based time, which is the clock postAtTime expects.
        if (who == drawable) handler.postAtTime(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        if (who == drawable) handler.removeCallbacks(what)
    }

    fun update(drawable: Drawable, contentScale: ContentScale) {
        val sameDrawable = this.drawable == drawable
        this.contentScale = contentScale
        if (sameDrawable) {
            // certain item properties may have changed
            lastSize = Size.Unspecified
            invalidateDraw()
        } else {
            // if the underlying drawable changed we need to detach from the previous one,
            // measure / attach and update
            detachDrawable()
            // The old sizes are read before the swap. Measurement is invalidated only if the
            // intrinsic size differs.
            val previousWidth = this.drawable.intrinsicWidth
            val previousHeight = this.drawable.intrinsicHeight
            val newWidth = drawable.intrinsicWidth
            val newHeight = drawable.intrinsicHeight
            val invalidateLayout = previousWidth != newWidth || previousHeight != newHeight
            this.drawable = drawable
            if (invalidateLayout && isAttached) {
                invalidateMeasurement()
            }
            attachDrawable()
        }
    }
}
