/*
 * Runs one touch gesture that pans and zooms the puzzle by writing into the render's `offsetState`
 * and `scaleState`. Before waiting for a touch, and only when no pointer is down, it pulls the
 * scale back into 0.9 to 12 and keeps the offset inside a margin derived from the scaled layout
 * box. It then reads pointer events until every pointer lifts or another handler consumes a
 * change. Pan and zoom are applied only while `render.dragShape` is null, so dragging a piece
 * freezes the view.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.RectF
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged
import com.ralbenex.puzzle.render.PuzzleTouchRender
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Meant to be called once per gesture, for example from `awaitEachGesture`, so the clamping step
 * runs between gestures.
 */
suspend fun AwaitPointerEventScope.puzzleTransformGesture(render: PuzzleTouchRender, matrix: Matrix) {

    if (noPointersPressed(this)) {
        /*阻止过小缩放*/
        render.scaleState.floatValue.apply {
            if (this < 0.9F)
                render.scaleState.floatValue = 0.9F
            else if (this > 12F)
                render.scaleState.floatValue = 12F
        }

        // The matrix is reset here and reused across gestures; it only computes the bounds of the
        // layout box scaled about its centre.
        matrix.reset()
        val rectF = RectF(0f, 0f, this.size.width.toFloat(), this.size.height.toFloat())
        matrix.postScale(
            render.scaleState.floatValue,
            render.scaleState.floatValue,
            rectF.centerX(), rectF.centerY()
        )
        val mapRect = RectF()
        matrix.mapRect(mapRect, rectF)

        // Integer math happens before the float subtraction. Example: width 1000 and scale 2 give
        // scaled left = 500 - 1000 = -500, so oX = (800 + 500) / 2 = 650. The x offset is then
        // held within -650..650.
        val oX = ((this.size.width * 4 / 5 - mapRect.left) / render.scaleState.floatValue).roundToInt()
        val oY = ((this.size.height * 4 / 5 - mapRect.top) / render.scaleState.floatValue).roundToInt()

        // When oX rounds to 0, neither axis is clamped, the y axis included.
        if (oX != 0) {
            val tO = render.offsetState
            if (tO.value.x > oX) {
                tO.value = tO.value.copy(x = oX.toFloat())
            }

            if (tO.value.x < -oX) {
                tO.value = tO.value.copy(x = -oX.toFloat())
            }

            if (tO.value.y > oY) {
                tO.value = tO.value.copy(y = oY.toFloat())
            }

            if (tO.value.y < -oY) {
                tO.value = tO.value.copy(y = -oY.toFloat())
            }
        }
    }

    var rotation = 0f
    var zoom = 1f
    var pan = Offset.Zero
    var pastTouchSlop = false
    val touchSlop = 0
    var lockedToPanZoom = false

    // `requireUnconsumed = false` lets a press that another handler already consumed still start
    // this gesture.
    awaitFirstDown(requireUnconsumed = false)

    do {
        val event = awaitPointerEvent()
        // Any consumed change counts as a cancel, and the loop condition then stops reading
        // events.
        val canceled = event.changes.any { it.isConsumed }
        if (!canceled) {
            val zoomChange = event.calculateZoom()
            val rotationChange = event.calculateRotation()
            val panChange = event.calculatePan()

            // Motion is accumulated until it passes `touchSlop`. With `touchSlop` at 0, any
            // nonzero zoom, rotation or pan crosses it on the first event.
            if (!pastTouchSlop) {
                zoom *= zoomChange
                rotation += rotationChange
                pan += panChange

                val centroidSize = event.calculateCentroidSize(useCurrent = false)
                val zoomMotion =
                    abs(1 - zoom) * centroidSize
                // Converts accumulated degrees into arc length at the centroid radius, so rotation
                // is compared in pixels like pan.
                val rotationMotion =
                    abs(rotation * PI.toFloat() * centroidSize / 180f)
                val panMotion = pan.getDistance()

                if (zoomMotion > touchSlop ||
                    rotationMotion > touchSlop ||
                    panMotion > touchSlop
                ) {
                    pastTouchSlop = true
                    lockedToPanZoom = false
                }
            }

            if (pastTouchSlop) {
                event.calculateCentroid(useCurrent = false)
                val effectiveRotation = if (lockedToPanZoom) 0f else rotationChange
                if (effectiveRotation != 0f ||
                    zoomChange != 1f ||
                    panChange != Offset.Zero
                ) {

                    if (render.dragShape.value == null) {
                        render.offsetState.let {
                            it.value += panChange
                        }
                        // During a gesture the scale is kept in 0.5..14, a wider band than the
                        // 0.9..12 applied before the next gesture. Example: scale 0.6 with
                        // zoomChange 0.5 gives 0.3, which snaps to 0.5. A scale already at 0.5
                        // that keeps shrinking stays at 0.5.
                        render.scaleState.floatValue.run {
                            var result = this * zoomChange
                            if (result < 0.5f) {
                                if (this > 0.5f && zoomChange < 1f) {
                                    result = 0.5f
                                } else
                                    result = this.coerceAtLeast(0.5f)
                            } else if (result > 14f) {
                                if (this < 14f && zoomChange > 1f) {
                                    result = 14f
                                } else
                                    result = this.coerceAtMost(14f)
                            }
                            render.scaleState.floatValue = result
                        }
                    }
                }

                // Moved changes are consumed even while a shape is dragged, which marks the
                // movement as handled for other pointer handlers.
                event.changes.forEach {
                    if (it.positionChanged()) {
                        it.consume()
                    }
                }
            }
        }
    } while (!canceled && event.changes.any { it.pressed })
}
