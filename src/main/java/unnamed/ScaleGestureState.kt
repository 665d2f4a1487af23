/*
 * Holds the pan, zoom and rotation of a fixed-size bitmap shown inside a bounds rectangle, and
 * draws it with that transform. Gesture callbacks change current at once. updateBounds and
 * snapToBounds compute a goal state and pass it to animateTo, which updates current and calls
 * onChange on each frame. The fitted state from the last updateBounds sets the scale range that
 * both onTransform and snapToBounds use. The shared matrix and rects are scratch objects reused by
 * these methods.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.copy
import androidx.compose.foundation.MutatorMutex
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.unit.IntSize
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScaleGestureState(
    private val size: IntSize,
    private var bounds: Rect,
    private val onChange: () -> Unit
) : TransformGestureDetector.TransformListener {
    /**
     * This is the state that draw uses; gestures, animation frames and updateFromMatrix write it.
     */
    var current = AnimationState2.identity
        private set

    /**
     * Fitted state from the last updateBounds, and the base of getScaleRange; until the first
     * updateBounds it is the identity.
     */
    private var target = current
    private val matrixValues = floatArrayOf(
        .0f, .0f, size.width.toFloat(), size.height.toFloat()
    )

    private var anim: AnimationState<AnimationState2, AnimationVector4D>? = null
    private var animationTarget = AnimationState2.identity
    private val mutatorMutex = MutatorMutex()
    private val typeConverter: TwoWayConverter<AnimationState2, AnimationVector4D> = AnimationState2.vectorConverter

    fun updateBounds(scope: CoroutineScope, bounds: Rect = this.bounds) {
        this.bounds = bounds
        targetRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom)
        // Fits the whole bitmap into the bounds, centred, with its aspect ratio kept; e.g. size
        // 100x50 in a 200x200 box maps to a 200x100 rect centred at (100,100), so scale is 2.
        matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER)
        matrix.mapRect(targetRect, sourceRect)
        val centerX = targetRect.centerX()
        val centerY = targetRect.centerY()
        val scale = targetRect.width() / size.width
        // Reports the new bounds while the trace state is temporarily replaced and restored afterwards
        val frame = DebugTrace.state.frame
        val depth = DebugTrace.state.depth
        if (DebugTrace.state.isEnabled) {
            val previousFrame: Int
            val previousDepth: Int
            synchronized(DebugTrace.state) {
                previousFrame = DebugTrace.state.frame
                previousDepth = DebugTrace.state.depth
            }
            DebugTrace.state.frame = frame
            DebugTrace.state.depth = depth
            try {
                DebugTrace.log(
                    size,
                    bounds,
                    size.width * (bounds.bottom - bounds.top),
                    size.height * (bounds.right - bounds.left)
                )
            } finally {
                synchronized(DebugTrace.state) {
                    if (DebugTrace.state.frame == frame && DebugTrace.state.depth == depth) {
                        DebugTrace.state.frame = previousFrame
                        DebugTrace.state.depth = previousDepth
                    }
                }
            }
        }
        target = AnimationState2(Offset(centerX, centerY), scale, 0f)
        // Compares aspect ratios by cross-multiplying; e.g. size 100x50 with bounds 200x100 gives
        // 10000 - 10000 = 0, so the animation goal is shrunk to 1.5 while target keeps scale 2.
        val animate = abs(
            size.width * (bounds.bottom - bounds.top)
                    - size.height * (bounds.right - bounds.left)
        ) > .5f
        animateTo(scope, if (animate) target else target.copy(scaleValue = scale * .75f))
    }

    private fun getScaleRange(): Pair<Float, Float> {
        // e.g. a target scale of 2 allows 0.2 to 20.
        val min = target.scaleValue * 0.1f
        val max = target.scaleValue * 10f
        return Pair(min, max)
    }

    private var pivot = Offset.Zero
    override fun onTransform(pivot: Offset, pan: Offset, zoom: Float, rotation: Float) {
        this.pivot = pivot
        val (min, max) = getScaleRange()
        // The gesture may overshoot the range by zoomFactor: with 0.2..20 the limits become about
        // 0.167 and 24, so scale 20 with zoom 1.5 is cut to zoom 1.2.
        val minScale = min / zoomFactor
        val maxScale = max * zoomFactor
        // Limits the zoom so the resulting scale stays within the widened range
        val clampedZoom = (current.scaleValue * zoom)
            .let { if (it < minScale) minScale / current.scaleValue else if (it > maxScale) maxScale / current.scaleValue else zoom }
        current = current.resize(clampedZoom, rotation, pan, pivot)
        onChange()
    }

    fun snapToBounds(scope: CoroutineScope) {
        val (min, max) = getScaleRange()
        // Returns without animating when the scale is already in range; otherwise it clamps to the
        // nearer limit.
        val scale = current.scaleValue
            .let { if (it < min) min else if (it > max) max else null } ?: return
        writeMatrix(matrix, current)
        // Scales by the clamp ratio around the last gesture pivot; e.g. scale 22 with range
        // 0.2..20 gives z = 20/22, and the result is read back as the goal.
        val z = scale / current.scaleValue
        matrix.postScale(z, z, pivot.x, pivot.y)
        animateTo(scope, mapState(matrix))
    }

    fun getBounds() = bounds

    fun draw(canvas: Canvas, bitmap: Bitmap) {
        // restoreToCount in finally undoes the clip and transforms even if drawing throws.
        val save = canvas.save()
        try {
            canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom)
            // current.offset is where the bitmap centre lands, so rotation and scale then act
            // around that centre.
            canvas.translate(current.offset.x - size.width / 2, current.offset.y - size.height / 2)
            canvas.rotate(current.rotationValue, size.width / 2f, size.height / 2f)
            canvas.scale(current.scaleValue, current.scaleValue, size.width / 2f, size.height / 2f)
            BitmapDrawer.draw(bitmap, canvas, paint)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    private val matrix = Matrix()
    private val sourceRect = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())
    private val targetRect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Slack beyond the scale range during a gesture, which snapToBounds later pulls back.
     */
    private val zoomFactor = 1.2f

    fun applyTransform(
        matrix: Matrix,
        mapper: (AnimationState2) -> AnimationState2 = { it }
    ) {
        writeMatrix(matrix, mapper(current))
    }

    /**
     * Does not call onChange, and a running animation overwrites current on its next frame.
     */
    fun updateFromMatrix(matrix: Matrix) {
        current = mapState(matrix)
    }

    private fun mapState(matrix: Matrix) = AnimationState2.fromMatrix(matrix, size, matrixValues)

    private fun writeMatrix(matrix: Matrix, state: AnimationState2) {
        AnimationState2.writeMatrix(matrix, state, size)
    }

    private fun animateTo(scope: CoroutineScope, state: AnimationState2) {
        // Skips a goal that is already being animated to, or that was already reached while idle.
        if (anim?.let { it.isRunning && animationTarget == state || !it.isRunning && current == state } == true)
            return
        // copy keeps the previous velocity, so a new goal carries on the motion in progress; the
        // first call starts at rest.
        val animation = anim?.copy(value = current) ?: AnimationState(typeConverter, current)
        val velocity = animation.velocity
        val sequential = velocity.offset != Offset.Zero || velocity.scaleValue != 0f || velocity.rotationValue != 0f
        scope.launch(AndroidUiDispatcher.Main) {
            // mutate cancels any animation still holding the mutex, so only the newest goal drives
            // current.
            mutatorMutex.mutate {
                animationTarget = state
                anim = animation
                animation.animateTo(state, sequentialAnimation = sequential) {
                    current = value
                    onChange()
                }
            }
        }
    }
}
