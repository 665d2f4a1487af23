package unnamed

import android.graphics.Matrix
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Where a picture sits under a draw matrix: the screen point of its centre, its scale and its
 * rotation in degrees. [fromMatrix] reads it for a picture of a given size and [applyToMatrix]
 * writes it back, so a state can be animated ([lerp]) and reapplied.
 */
data class PositionState(
    val center: Offset = Offset.Zero,
    val scale: Float = 1f,
    val rotation: Float = 0f,
) {
    companion object {
        fun fromMatrix(matrix: Matrix, size: IntSize, tmp: FloatArray): PositionState {
            tmp[0] = size.width / 2f
            tmp[1] = size.height / 2f
            matrix.mapPoints(tmp, 0, tmp, 0, 1)
            val values = FloatArray(9)
            matrix.getValues(values)
            val scaleX = values[Matrix.MSCALE_X]
            val skewY = values[Matrix.MSKEW_Y]
            return PositionState(
                center = Offset(tmp[0], tmp[1]),
                scale = hypot(scaleX, skewY),
                rotation = Math.toDegrees(atan2(skewY, scaleX).toDouble()).toFloat()
            )
        }

        fun applyToMatrix(matrix: Matrix, state: PositionState, size: IntSize) {
            matrix.reset()
            matrix.postTranslate(-size.width / 2f, -size.height / 2f)
            matrix.postScale(state.scale, state.scale)
            matrix.postRotate(state.rotation)
            matrix.postTranslate(state.center.x, state.center.y)
        }

        fun lerp(start: PositionState, end: PositionState, fraction: Float): PositionState = PositionState(
            center = Offset(
                start.center.x + (end.center.x - start.center.x) * fraction,
                start.center.y + (end.center.y - start.center.y) * fraction
            ),
            scale = start.scale + (end.scale - start.scale) * fraction,
            rotation = start.rotation + (end.rotation - start.rotation) * fraction
        )
    }
}
