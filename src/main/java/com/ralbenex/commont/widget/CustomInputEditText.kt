/*
 * An edit text that resizes its compound drawables once, to the width and height read from its
 * drawableWidth and drawableHeight attributes. The constructor stores the size. The first
 * onMeasure wraps each drawable in an IntrinsicDrawable of that size for both the relative and the
 * absolute set, then clears the size so later measures do not wrap the drawables again. If only
 * one side is set, the other side is scaled to keep the drawable's aspect ratio.
 */
package com.ralbenex.commont.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import androidx.appcompat.widget.AppCompatEditText
import com.ralbenex.commont.R
import com.ralbenex.commont.drawable.IntrinsicDrawable

class CustomInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    private var drawableSize: Size? = null

    init {
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CustomInputEditText)
            val w =
                typedArray.getDimensionPixelSize(R.styleable.CustomInputEditText_drawableWidth, 0)
            val h =
                typedArray.getDimensionPixelSize(R.styleable.CustomInputEditText_drawableHeight, 0)
            // A size with one side 0 is still stored, so that side is later derived from the
            // other.
            if (w > 0 || h > 0) {
                drawableSize = Size(w, h)
            }
            typedArray.recycle()
        }
    }

    fun applyCompoundDrawables(
        drawables: Array<out Drawable?>?,
        size: Size,
        isRelative: Boolean = false,
    ) {
        if (drawables == null) return
        val newDrawables = drawables.map { d ->
            var drawable: Drawable? = null
            if (d != null) {
                val intrinsicWidth = d.intrinsicWidth
                val intrinsicHeight = d.intrinsicHeight
                // Both sides above 0 are used as given, with no ratio kept.
                if (size.width > 0 && size.height > 0) {
                    // 固定宽高的值直接设置
                    drawable = IntrinsicDrawable(d, size)
                } else if (size.width > 0) {
                    if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                        // 调整的是图标的宽度，所以要保持高宽与原图相同的比例
                        val newWidth = size.width
                        // Width 48 with an intrinsic size of 24x36 gives a height of 36*48/24 =
                        // 72. Integer division truncates any remainder.
                        val newHeight = (intrinsicHeight * newWidth / intrinsicWidth)
                        drawable = IntrinsicDrawable(d, Size(newWidth, newHeight))
                    }
                } else {
                    // This branch covers a width of 0 or less, so the height is the fixed side.
                    // Height 48 with 24x36 gives a width of 24*48/36 = 32.
                    if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                        // 调整的是图标的高度，所以要保持高宽与原图相同的比例
                        val newHeight = size.height
                        val newWidth = intrinsicWidth * newHeight / intrinsicHeight
                        drawable = IntrinsicDrawable(d, Size(newWidth, newHeight))
                    }
                }
            }
            // setCompoundDrawables and setCompoundDrawablesRelative draw with the bounds a
            // drawable already has, so the bounds are set to the new intrinsic size here.
            drawable?.setBounds(
                0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight
            )
            return@map drawable
        }
        // The four entries are start, top, end, bottom in the relative set and left, top, right,
        // bottom in the absolute set.
        if (isRelative) {
            setCompoundDrawablesRelative(
                newDrawables[0],
                newDrawables[1],
                newDrawables[2],
                newDrawables[3]
            )
        } else {
            setCompoundDrawables(
                newDrawables[0],
                newDrawables[1],
                newDrawables[2],
                newDrawables[3]
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = drawableSize
        if (size != null) {
            // Both sets are read before either is replaced, so each call starts from the drawables
            // the view had before this measure.
            val absoluteDrawables = compoundDrawables
            applyCompoundDrawables(
                compoundDrawablesRelative,
                size,
                true,
            )
            applyCompoundDrawables(
                absoluteDrawables,
                size
            )
            // Without clearing, every later measure would wrap the already wrapped drawables
            // again.
            drawableSize = null
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
