package unnamed

import android.graphics.Canvas
import android.graphics.RectF

/** Content action for drawErase that draws nothing: used when the mask covers the whole image. */
object EmptyCanvasAction : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) = Unit
}

/** Mask wrapper for drawErase: runs the block between a save and its restore, without a clip. */
object SaveRestoreWrapper : (Canvas, (Canvas) -> Unit) -> Unit {
    override fun invoke(canvas: Canvas, block: (Canvas) -> Unit) {
        val count = canvas.save()
        try {
            block(canvas)
        } finally {
            canvas.restoreToCount(count)
        }
    }
}

/** Mask wrapper for drawErase: runs the block clipped to rect, restoring the canvas afterwards. */
class ClipRectWrapper(private val rect: RectF) : (Canvas, (Canvas) -> Unit) -> Unit {
    override fun invoke(canvas: Canvas, block: (Canvas) -> Unit) {
        val count = canvas.save()
        try {
            canvas.clipRect(rect)
            block(canvas)
        } finally {
            canvas.restoreToCount(count)
        }
    }
}
