/*
 * Animates a view's draw matrix so that a face rectangle zooms into a centred region of the view.
 * Each animate call launches on the Android UI dispatcher and first cancels and joins the previous
 * job, so only one animation at a time rewrites the matrix. It renders once with the final matrix,
 * restores the current matrix, and then interpolates the face's on-screen rectangle over 500 ms,
 * rebuilding the matrix on each frame.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.RectF
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class MatrixAnimator(
  private val scope: CoroutineScope,
) {
  private var job: Job? = null

  fun animate(
    face: FuFace,
    view: OrgDrawProxyView,
  ) {
    // The previous job is read before `job` is overwritten, so the new coroutine can cancel it and
    // wait for it to finish.
    val oldJob = job
    job =
      scope.launch(AndroidUiDispatcher.Main) {
        oldJob?.cancelAndJoin()

        val currentDrawMatrix = view.getDrawMatrix()
        val faceRectF = face.rect.toAndroidRectF()
        val targetRectF = RectF(0f, 0f, view.width.toFloat(), view.height.toFloat())

        RectUtils.INSTANCE.scaleRectF(targetRectF, 0.4f)

        val targetDrawMatrix =
          Matrix().apply {
            setRectToRect(faceRectF, targetRectF, Matrix.ScaleToFit.CENTER)
          }

        // 将扩大后的人脸图绘制到控件，生成图像
        view.setDrawMatrix(targetDrawMatrix)
        view.renderer.refresh()
        view.setDrawMatrix(currentDrawMatrix)

        // Overwrites targetRectF with the face rectangle mapped through the final matrix; this
        // gives the exact rectangle where the animation ends.
        targetDrawMatrix.mapRect(targetRectF, faceRectF)

        // 计算动画起始状态
        val startRectF =
          RectF().apply {
            // The start rectangle is where the face currently sits on screen under the current
            // matrix.
            currentDrawMatrix.mapRect(this, faceRectF)
          }

        val animationState = AnimationState(Rect.VectorConverter, startRectF.toComposeRect())
        val endRect = targetRectF.toComposeRect()

        animationState.animateTo(
          targetValue = endRect,
          animationSpec = tween(durationMillis = 500),
        ) {
          startRectF.set(value.left, value.top, value.right, value.bottom)
          // On each frame the matrix is rebuilt to map the face onto the interpolated rectangle.
          // It is then copied into the matrix obtained from the view, and the view is invalidated.
          targetDrawMatrix.setRectToRect(faceRectF, startRectF, Matrix.ScaleToFit.CENTER)
          currentDrawMatrix.set(targetDrawMatrix)

          view.invalidate()
        }
      }
  }

  fun cancel() {
    job?.cancel()
    job = null
  }
}
