package unnamed

import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.MaskFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

/**
 * What the skin-tone brush draws with: the mask being painted (alpha only), the stroke in progress
 * and the finished strokes in mask space, the view-to-mask matrix and the paints of the strokes
 * and of the brush cursor.
 */
class DrawingState {
    /** View space to mask space (the inverse of the canvas' draw matrix). */
    val matrix = Matrix()

    /** The last touch point in view space. */
    val point = PointF()

    /** True while a stroke is being drawn. */
    var isDirty = false

    /** The stroke in progress, in mask space. */
    val path = Path()

    /** Finished strokes not yet painted into the mask. */
    val pathEntries = mutableListOf<PathEntry>()

    /** Scratch pair for mapping one point. */
    val tempPoints = FloatArray(2)

    /** Paints the strokes into the mask. */
    val firstPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Fills the brush cursor. */
    val ignoreBrush = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Draws the ring around the brush cursor. */
    val reEnabledPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Feather filters of the strokes, by radius. */
    val firstBuffer = BlurFilters()

    /** Feather filters of the cursor, by radius. */
    val secondBuffer = BlurFilters()

    /** The eraser takes the stroke out of the mask. */
    val xModeMode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    /** One dp in pixels: the width of the cursor ring. */
    val density: Float = Resources.getSystem().displayMetrics.density

    /** The mask being edited; null when there is nothing to draw on. */
    var currentMaskBitmap: Bitmap? = null

    /** The mask as it stands, for saving; null when there is none or it was recycled. */
    val resultMaskBitmap: Bitmap?
        get() = currentMaskBitmap?.takeUnless { it.isRecycled }

    /** Drops the stroke in progress and the finished strokes; the mask stays. */
    fun resetForEdit() {
        path.reset()
        pathEntries.clear()
        isDirty = false
    }

    /** Forgets the mask and the strokes. The mask is not recycled: it may have been handed out. */
    fun release() {
        resetForEdit()
        currentMaskBitmap = null
    }

    /** Blur filters kept by radius, so each radius is built once. */
    class BlurFilters {
        private val filters = HashMap<Float, MaskFilter>()

        fun obtain(radius: Float): MaskFilter =
            filters.getOrPut(radius) { BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) }
    }

    companion object {
        /** The colour of the cursor ring. */
        val ringColor: Int = Color.argb(0x66, 0, 0, 0)
    }
}
