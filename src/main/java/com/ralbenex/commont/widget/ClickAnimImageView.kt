package com.ralbenex.commont.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ralbenex.commont.R

class ClickAnimImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    init {
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ClickAnimImageView, defStyleAttr, 0)
            if (typedArray.hasValue(R.styleable.ClickAnimImageView_selectedSrcCompat)) {
                val selectedDrawable =
                    typedArray.getDrawable(R.styleable.ClickAnimImageView_selectedSrcCompat)
                selectedDrawable?.let {
                    // drawable is the src already set by the superclass constructor. It becomes
                    // the unselected state.
                    setImageDrawable(buildStateDrawable(drawable, selectedDrawable))
                }
            }
            if (typedArray.hasValue(R.styleable.ClickAnimImageView_selectedTint)) {
                val selectTintColor =
                    typedArray.getColor(R.styleable.ClickAnimImageView_selectedTint, Color.TRANSPARENT)
                val currentTint = imageTintList
                val newColor = if (currentTint != null) {
                    // The existing tint's default color is kept for the unselected state. Without
                    // an existing tint, the unselected state gets a clear tint drawn over the
                    // image (SRC_ATOP), which leaves the image as it is.
                    ColorStateList(
                        arrayOf(intArrayOf(-android.R.attr.state_selected),
                            intArrayOf(android.R.attr.state_selected)),
                        intArrayOf(currentTint.defaultColor, selectTintColor)
                    )
                } else {
                    imageTintMode = PorterDuff.Mode.SRC_ATOP
                    ColorStateList(
                        arrayOf(intArrayOf(-android.R.attr.state_selected),
                            intArrayOf(android.R.attr.state_selected)),
                        intArrayOf(Color.TRANSPARENT, selectTintColor)
                    )
                }
                imageTintList = newColor
            }
            isSelected = typedArray.getBoolean(R.styleable.ClickAnimImageView_selected, false)
            typedArray.recycle()
        }
    }

    fun buildStateDrawable(
        oldDrawable: Drawable?, selectedDrawable: Drawable
    ): Drawable {
        // The old drawable, a StateListDrawable too, becomes the unselected state of a new
        // StateListDrawable, so a catch-all state of its own cannot hide the selected state and
        // the state it shares with its resource is left unchanged.
        val result = StateListDrawable()
        result.addState(intArrayOf(-android.R.attr.state_selected), oldDrawable)
        result.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
        return result
    }

    override fun setPressed(pressed: Boolean) {
        if (pressed) {
            // Alpha is multiplied on each press and reset to 1 on release, so 0.5 becomes 0.4
            // while pressed and then 1, not 0.5.
            alpha = 0.8f * alpha
        } else {
            alpha = 1f
        }
        super.setPressed(pressed)
    }
}
