package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.graphics.createBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class StrokeBitmapRenderer(
    requester: BrushMaskRenderer
) : EffectProcessor(requester) {
    private val strokePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }

    var bitmap: Bitmap? = null
        private set

    var timeoutMillis: Long = 20000

    fun resetTimeoutMillis(timeoutMillis: Long) {
        this.timeoutMillis = timeoutMillis
    }

    override fun setup() {
        bitmap?.recycle()
        bitmap = null
    }

    override fun isCacheable(): Boolean = true

    /**
     * Drawing runs on Dispatchers.Default. The result is null whenever mergeBitmaps returns null,
     * which the base class always does.
     */
    override suspend fun render(bitmap: Bitmap, segments: PathSegmentList): Bitmap? {
        return withContext(Dispatchers.Default) {
            val renderedBitmap = createBitmap(bitmap.width, bitmap.height)
            // The mask stays local to this render, so setup() or another render cannot recycle it
            // while it is in use.
            val canvas = Canvas().also {
                it.setBitmap(renderedBitmap)
                // Pixels that no segment touches stay black, so the mask is white only where
                // segments are drawn.
                it.drawColor(Color.BLACK) // Default fill
            }
            // The single paint is reused across renders, so every field the loop changes is reset
            // first.
            strokePaint.color = Color.WHITE
            strokePaint.xfermode = null
            strokePaint.style = Paint.Style.STROKE
            strokePaint.pathEffect = null
            segments.forEach { segment ->
                // Type 1 is drawn filled, every other type as a stroke
                if (segment.style == 1) {
                    strokePaint.style = Paint.Style.FILL
                } else {
                    strokePaint.style = Paint.Style.STROKE
                }
                // Stroke width has no effect when the style is FILL.
                strokePaint.strokeWidth = segment.strokeWidth.toFloat()
                // Type 2 erases (black), every other type draws white
                if (segment.style == 2) {
                    strokePaint.color = Color.BLACK
                } else {
                    strokePaint.color = Color.WHITE
                }
                canvas.drawPath(segment.path, strokePaint)
                strokePaint.xfermode = null
            }
            strokePaint.style = Paint.Style.STROKE
            canvas.setBitmap(null)
            val modifiedBitmap = mergeBitmaps(bitmap, renderedBitmap)
            // This recycles the mask, so an override of mergeBitmaps must not return the strokes
            // bitmap it was given.
            renderedBitmap.recycle()
            // The sizes differ here, so createScaledBitmap returns a new bitmap and the merged one
            // can be recycled.
            if (modifiedBitmap != null && (modifiedBitmap.width != bitmap.width || modifiedBitmap.height != bitmap.height)) {
                /**
                 * Scale the bitmap to match the original size
                 */
                val scaledBitmap = Bitmap.createScaledBitmap(modifiedBitmap, bitmap.width, bitmap.height, true)
                modifiedBitmap.recycle()
                scaledBitmap
            } else modifiedBitmap
        }
    }

    /**
     * @param base source bitmap
     * @param strokes rendered stroke mask
     * @return merged [Bitmap]; the base implementation returns null
     * */
    open suspend fun mergeBitmaps(base: Bitmap, strokes: Bitmap): Bitmap? {
        // Subclasses override this to combine the mask with the source.
        return null
    }

    fun assignBitmap(value: Bitmap?) {
        bitmap = value
    }
}
