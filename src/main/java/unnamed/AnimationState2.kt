package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Where content of a given size sits: its centre at [offset], scaled by [scaleValue] and turned by
 * [rotationValue] degrees about that centre. With the container's own size, the container centre
 * and scale 1, rotation 0 give the identity matrix.
 */
data class AnimationState2(
    val offset: Offset,
    val scaleValue: Float,
    val rotationValue: Float
) {
    fun applyToCanvas(canvas: Canvas, size: IntSize) {
        canvas.translate(offset.x, offset.y)
        canvas.rotate(rotationValue)
        canvas.scale(scaleValue, scaleValue)
        canvas.translate(-size.width / 2f, -size.height / 2f)
    }

    /**
     * The state reached when moving from this one to [target]: the target's offset and scale, with
     * the target rotation taken the short way round from this rotation.
     */
    fun mergeWith(target: AnimationState2): AnimationState2 {
        val turn = ((target.rotationValue - rotationValue) % 360f + 540f) % 360f - 180f
        return target.copy(rotationValue = rotationValue + turn)
    }

    /** The state after one gesture step: [zoom] and [rotation] about [pivot], then [pan]. */
    fun resize(zoom: Float, rotation: Float, pan: Offset, pivot: Offset): AnimationState2 {
        val rad = Math.toRadians(rotation.toDouble())
        val dx = offset.x - pivot.x
        val dy = offset.y - pivot.y
        val rx = (dx * cos(rad) - dy * sin(rad)).toFloat() * zoom
        val ry = (dx * sin(rad) + dy * cos(rad)).toFloat() * zoom
        return AnimationState2(Offset(pivot.x + rx + pan.x, pivot.y + ry + pan.y), scaleValue * zoom, rotationValue + rotation)
    }

    companion object {
        val identity = AnimationState2(Offset.Zero, 1f, 0f)
        val zeroValue = AnimationState2(Offset.Zero, 0f, 0f)

        val vectorConverter: TwoWayConverter<AnimationState2, AnimationVector4D> = TwoWayConverter(
            convertToVector = { AnimationVector4D(it.offset.x, it.offset.y, it.scaleValue, it.rotationValue) },
            convertFromVector = { AnimationState2(Offset(it.v1, it.v2), it.v3, it.v4) }
        )

        fun vectorConverter(): TwoWayConverter<AnimationState2, AnimationVector4D> = vectorConverter

        /** Replaces the contents of [matrix] with the transform of [state] for content of [size]. */
        fun writeMatrix(matrix: Matrix, state: AnimationState2, size: IntSize) {
            matrix.reset()
            matrix.postTranslate(-size.width / 2f, -size.height / 2f)
            matrix.postScale(state.scaleValue, state.scaleValue)
            matrix.postRotate(state.rotationValue)
            matrix.postTranslate(state.offset.x, state.offset.y)
        }

        fun applyTo(matrix: Matrix, state: AnimationState2, size: IntSize) = writeMatrix(matrix, state, size)

        /**
         * Reads the state back from a similarity [matrix]: the mapped centre of [size] and the
         * mapped unit x step. [scratch] holds at least four floats.
         */
        fun fromMatrix(matrix: Matrix, size: IntSize, scratch: FloatArray): AnimationState2 {
            val cx = size.width / 2f
            val cy = size.height / 2f
            scratch[0] = cx
            scratch[1] = cy
            scratch[2] = cx + 1f
            scratch[3] = cy
            matrix.mapPoints(scratch, 0, scratch, 0, 2)
            val dx = scratch[2] - scratch[0]
            val dy = scratch[3] - scratch[1]
            return AnimationState2(
                Offset(scratch[0], scratch[1]),
                hypot(dx, dy),
                Math.toDegrees(atan2(dy, dx).toDouble()).toFloat()
            )
        }
    }
}
