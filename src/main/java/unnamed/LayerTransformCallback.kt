package unnamed

import android.view.MotionEvent

/**
 * Moves, scales and turns [target] with a two-finger gesture of the [TouchGestureDetector]; a
 * subclass may limit a step before passing it on through super.
 */
open class LayerTransformCallback(private val target: ImageTransform2) : TouchGestureDetector.GestureListener {

    override fun onScale(event: MotionEvent, scaleFactor: Float, focusX: Float, focusY: Float) {
        target.matrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
        target.markDirty()
    }

    override fun onMove(event: MotionEvent, dx: Float, dy: Float) {
        target.matrix.postTranslate(dx, dy)
        target.markDirty()
    }

    override fun onRotate(event: MotionEvent, degrees: Float, pivotX: Float, pivotY: Float) {
        target.matrix.postRotate(degrees, pivotX, pivotY)
        target.markDirty()
    }
}
