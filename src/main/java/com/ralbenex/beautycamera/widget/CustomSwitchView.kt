/*
 * Switch that reads a custom thumb size and an optional custom track from XML once, when it is
 * built. The requested width and height are resolved into one size. The current thumb is wrapped
 * in an IntrinsicDrawableCompat only when that size differs from its own. The custom track is set
 * up after this and takes the final thumb as its overlay.
 */
package com.ralbenex.beautycamera.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import androidx.appcompat.widget.SwitchCompat
import com.ralbenex.beautycamera.R
import com.ralbenex.beautycamera.drawable.CustomTrackDrawableCompat
import com.ralbenex.beautycamera.drawable.IntrinsicDrawableCompat
import kotlin.math.roundToInt

class CustomSwitchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr) {

    init {
        attrs?.run {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CustomSwitchView, defStyleAttr, 0)
            // -1 means the attribute is not set; only positive values count as requested.
            val thumbWidth = a.getDimensionPixelSize(R.styleable.CustomSwitchView_thumbWidth, -1)
            val thumbHeight = a.getDimensionPixelSize(R.styleable.CustomSwitchView_thumbHeight, -1)
            val thumb = thumbDrawable
            if (thumb != null && (thumbWidth > 0 || thumbHeight > 0)) {
                val intrinsicWidth = thumb.intrinsicWidth
                val intrinsicHeight = thumb.intrinsicHeight
                val width: Int
                val height: Int
                // When only one dimension is given, derive the other from the thumb's aspect ratio.
                if (thumbWidth <= 0 || thumbHeight <= 0) {
                    // If the thumb's own size is unknown, no aspect ratio can be worked out, so
                    // its own size is kept and the check further down leaves it unwrapped.
                    if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
                        width = intrinsicWidth
                        height = intrinsicHeight
                    } else if (thumbWidth > 0) {
                        width = thumbWidth
                        // Example: a 20x10 thumb with only thumbWidth 30 gives a height of 30 / 20
                        // * 10 = 15.
                        height = (width.toFloat() / thumb.intrinsicWidth * thumb.intrinsicHeight).roundToInt()
                    } else {
                        height = thumbHeight
                        width = (height.toFloat() / thumb.intrinsicHeight * thumb.intrinsicWidth).roundToInt()
                    }
                } else {
                    width = thumbWidth
                    height = thumbHeight
                }
                // If the size matches, the original thumb is left in place.
                if (width != thumb.intrinsicWidth || height != thumb.intrinsicHeight) {
                    thumbDrawable = IntrinsicDrawableCompat(Size(width, height), thumb)
                }
            }
            val customTrack = a.getBoolean(R.styleable.CustomSwitchView_customTrack, false)
            if (customTrack) {
                val drawable = CustomTrackDrawableCompat()
                // This reads thumbDrawable after any wrapping, so the track's overlay is the
                // resized thumb.
                drawable.setOverlay(thumbDrawable)
                trackDrawable = drawable
            }
            a.recycle()
        }
    }
}
