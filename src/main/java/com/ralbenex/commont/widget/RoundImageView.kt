/*
 * An ImageView that clips its image to a rounded rectangle and paints a state-dependent mask
 * colour over it. The init block reads the XML attributes once: either one radius for all corners
 * or separate corner radii, and a mask ColorStateList. onSizeChanged builds clipPath from the view
 * size and padding and sets the clipping flag. draw applies the clip around the whole drawing
 * pass, and drawableStateChanged picks currentMaskColor, which onDraw then paints through
 * drawMask.
 */
package com.ralbenex.commont.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.annotation.ColorInt
import androidx.annotation.Size
import androidx.appcompat.widget.AppCompatImageView

import com.ralbenex.commont.R

import kotlin.jvm.JvmOverloads

open class RoundImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatImageView(context, attributeSet) {

    /**
     * Uniform corner radius in pixels. The path is built only in onSizeChanged, so changing this
     * later has no effect until the next size change.
     */
    var radius = 0f

    /**
     * Holds the x and y radius for each corner in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect expects. It stays null unless some corner attribute is
     * positive, and when it is set it wins over radius.
     */
    @Size(8)
    private var cornerRadii: FloatArray? = null

    private var maskColors: ColorStateList? = null

    /**
     * Set only by onSizeChanged; true when there is a radius or corner radii to clip to.
     */
    private var clipping: Boolean = false

    val paint: Paint by lazy {
        createPaint()
    }

    val clipPath: Path by lazy {
        createPath()
    }

    /**
     * A value of 0 means no mask is drawn.
     */
    @ColorInt
    private var currentMaskColor: Int = 0

    companion object {

        @Suppress("NOTHING_TO_INLINE")
        private inline fun createPaint(): Paint {
            return Paint().apply {
                style = Paint.Style.FILL
            }
        }

        @Suppress("NOTHING_TO_INLINE")
        private inline fun createPath(): Path {
            return Path()
        }
    }

    init {
        attributeSet?.let {
            val typedArray = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.RoundImageView, 0, 0
            )
            radius = typedArray.getDimension(R.styleable.RoundImageView_riv_radius, 0f)
            // Corner attributes are read only when no uniform radius is given.
            if (radius <= 0f) {
                val leftTop = typedArray.getDimension(R.styleable.RoundImageView_riv_left_top_radius, 0f)
                val rightTop = typedArray.getDimension(R.styleable.RoundImageView_riv_right_top_radius, 0f)
                val rightButton = typedArray.getDimension(R.styleable.RoundImageView_riv_right_bottom_radius, 0f)
                val leftBottom = typedArray.getDimension(R.styleable.RoundImageView_riv_left_bottom_radius, 0f)
                // For example, left_top = 8 with the other corners at 0 gives [8, 8, 0, 0, 0, 0,
                // 0, 0], which rounds only the top-left corner.
                if (leftTop > 0 || rightTop > 0 || rightButton > 0 || leftBottom > 0) {
                    cornerRadii = floatArrayOf(
                        leftTop, leftTop,
                        rightTop, rightTop,
                        rightButton, rightButton,
                        leftBottom, leftBottom
                    )
                }
            }

            val color = typedArray.getColor(R.styleable.RoundImageView_riv_selected_mask_color, 0)
            // The selected colour goes first because ColorStateList uses the first matching entry,
            // and the empty state array matches every state. With no selected colour,
            // riv_mask_color is used as a full state list and may be null.
            maskColors = if (color != Color.TRANSPARENT) {
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf()
                    ), intArrayOf(
                        color,
                        typedArray.getColor(R.styleable.RoundImageView_riv_mask_color, Color.TRANSPARENT)
                    )
                )
            } else {
                typedArray.getColorStateList(R.styleable.RoundImageView_riv_mask_color)
            }
            typedArray.recycle()
        }
    }

    override fun draw(canvas: Canvas) {
        if (clipping) {
            canvas.save()
            // This is paired with the restore below, so the clip does not leak into drawing done
            // after this view.
            canvas.clipPath(clipPath)
        }

        // super.draw also runs the background and onDraw, so both the image and the mask are
        // clipped.
        super.draw(canvas)

        if (clipping) canvas.restore()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // When no mask colours are set the result is 0, so drawMask paints nothing.
        currentMaskColor = maskColors?.getColorForState(drawableState, maskColors!!.defaultColor) ?: 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawMask(canvas, clipping)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.reset()
        when {
            radius > 0.0f || cornerRadii != null -> {
                clipping = true
                // The rectangle is inset by the padding. For example, w = 100, h = 80 and padding
                // 10 on every side give (10, 10, 90, 70).
                val rectF = RectF(paddingStart.toFloat(), paddingTop.toFloat(), (w - paddingEnd).toFloat(), (h - paddingBottom).toFloat())
                if (cornerRadii != null) {
                    clipPath.addRoundRect(rectF, cornerRadii!!, Path.Direction.CCW)
                } else {
                    clipPath.addRoundRect(rectF, radius, radius, Path.Direction.CCW)
                }
            }
            else -> {
                clipping = false
                // clipping is false here, so draw never uses this full-size rectangle.
                clipPath.addRect(0f, 0f, w.toFloat(), h.toFloat(), Path.Direction.CCW)
            }
        }
    }


    /**
     * When clipping is on, drawColor fills the canvas but the active clip limits it to the rounded
     * shape. Otherwise a rectangle covers the view bounds using the shared paint.
     */
    open fun drawMask(canvas: Canvas, clipping: Boolean) {
        if (currentMaskColor != 0)
            if (clipping) {
                canvas.drawColor(currentMaskColor)
            } else {
                paint.color = currentMaskColor
                canvas.drawRect(0f, 0f, this.width.toFloat(), this.height.toFloat(), paint)
            }
    }
}
