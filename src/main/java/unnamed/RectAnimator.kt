/*
 * Animates the draw matrix of an OrgDrawProxyView so that a given rect moves from where it now
 * appears to a centered, fitted position. Each call launches on the Android main dispatcher and
 * first cancels and awaits the previous animation, so runs do not overlap. The end matrix is
 * applied briefly so that the renderer can refresh for it, and the old matrix is then restored and
 * moved toward it frame by frame.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.RectF
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class RectAnimator(private val scope: CoroutineScope) {

    private var job: Job? = null

    fun animateRect(rect: Rect, view: OrgDrawProxyView) {
        val oldJob = job
        job = scope.launch(AndroidUiDispatcher.Main) {
            // Joining lets the old animation's last matrix update land before the current matrix
            // is read.
            oldJob?.cancelAndJoin()
            val oldMatrix = view.getDrawMatrix()
            val targetRectF = rect.run { RectF(left, top, right, bottom) }
            val viewRectF = RectF(0f, 0f, view.width.toFloat(), view.height.toFloat())
            RectUtils.INSTANCE.scaleRectF(viewRectF, 0.4f)
            val targetViewMatrix = Matrix().apply { setRectToRect(targetRectF, viewRectF, Matrix.ScaleToFit.CENTER) }
            // Apply the target matrix to the renderer, then restore the current one.
            view.setDrawMatrix(targetViewMatrix)
            view.renderer.refresh()
            view.setDrawMatrix(oldMatrix)
            // viewRectF now holds the screen rect the target occupies at the end, and initialRectF
            // holds where it appears under the current matrix; the 500 ms animation runs between
            // these two screen rects.
            targetViewMatrix.mapRect(viewRectF, targetRectF)
            val initialRectF = RectF().also { oldMatrix.mapRect(it, targetRectF) }
            AnimationState(
                typeConverter = Rect.VectorConverter,
                initialValue = initialRectF.run { Rect(left, top, right, bottom) }
            ).animateTo(
                viewRectF.run { Rect(left, top, right, bottom) },
                tween(
                    durationMillis = 500,
                    delayMillis = 0
                )
            ) {
                updateMatrix(initialRectF, oldMatrix, targetRectF, targetViewMatrix, view, this)
            }
        }
    }

    fun cancelAnimation() {
        // Cancels without waiting, so the matrix stays at its last animated frame.
        job?.cancel()
        job = null
    }

    private fun updateMatrix(
        initialRectF: RectF,
        oldMatrix: Matrix,
        targetRectF: RectF,
        targetViewMatrix: Matrix,
        view: OrgDrawProxyView,
        scope: AnimationScope<Rect, AnimationVector4D>
    ) {
        // Each frame maps the content rect onto the current animated screen rect and copies the
        // result into oldMatrix, the object last passed to setDrawMatrix, before invalidating the
        // view.
        initialRectF.set(scope.value.run { RectF(left, top, right, bottom) })
        targetViewMatrix.setRectToRect(targetRectF, initialRectF, Matrix.ScaleToFit.CENTER)
        oldMatrix.set(targetViewMatrix)
        view.invalidate()
    }
}
