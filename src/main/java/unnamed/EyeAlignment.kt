/*
 * Builds a face coordinate frame from interleaved x,y landmark values, which are multiplied by the
 * image width and height, and converts vectors between that frame and image pixels.
 * computeFaceFrame averages a few landmarks per eye and orders the two eye centres by x. The unit
 * vector between them becomes one axis, their distance the scale, and the perpendicular turned
 * toward the chin landmark the other axis. Each failed check reports through Preconditions2 and
 * yields null instead of a frame.
 */
package unnamed

import kotlin.math.hypot

// 基于两眼中心与下巴方向建立人脸坐标系。
class EyeAlignment(
    val center: FaceWarpVector,
    val axis: FaceWarpVector,
    val scale: Float,
) {
    /**
     * There is no translation term, so only offsets are mapped. x runs along center (the unit
     * eye-to-eye direction) and y along axis (the chin-pointing normal), both in eye-distance
     * units. With eyes 60 px apart on a level line, (0.5, 1) becomes (30, 60).
     */
    fun toImageSpace(x: Float, y: Float): FaceWarpVector {
        return FaceWarpVector(
            (this.center.x * x + this.axis.x * y) * this.scale,
            (this.center.y * x + this.axis.y * y) * this.scale,
        )
    }

    /**
     * This is the inverse of toImageSpace. The two stored vectors are unit length and
     * perpendicular, so projecting onto each and dividing by scale undoes the mapping: (30, 60)
     * returns to (0.5, 1).
     */
    fun toFaceSpace(x: Float, y: Float): FaceWarpVector {
        return FaceWarpVector(
            (this.center.x * x + this.center.y * y) / this.scale,
            (this.axis.x * x + this.axis.y * y) / this.scale,
        )
    }

    companion object {
        private val LEFT_EYE_INDICES = intArrayOf(33, 133, 159, 145)
        private val RIGHT_EYE_INDICES = intArrayOf(362, 263, 386, 374)
        private const val CHIN_INDEX = 152

        fun computeFaceFrame(
            landmarkXy: FloatArray,
            pointCount: Int,
            imageWidth: Int,
            imageHeight: Int,
        ): EyeAlignment? {
            if (imageWidth <= 0 || imageHeight <= 0) {
                Preconditions2.reportFailure("image size must be positive")
                return null
            }
            // Guarantees that the chin index lies within the points and that the array holds an x
            // and a y for every point, so the direct chin lookup stays inside the array.
            if (pointCount <= CHIN_INDEX || landmarkXy.size < pointCount * 2) {
                Preconditions2.reportFailure("at least 153 face points are required")
                return null
            }

            val leftEye = averageEyeCenter(landmarkXy, pointCount, LEFT_EYE_INDICES, imageWidth, imageHeight) ?: return null
            val rightEye = averageEyeCenter(landmarkXy, pointCount, RIGHT_EYE_INDICES, imageWidth, imageHeight) ?: return null
            // Ordering by x makes the axis point toward larger x whichever landmark set lies on
            // that side. When both x values are equal, the left set is the start.
            val from = if (leftEye.x <= rightEye.x) leftEye else rightEye
            val to = if (leftEye.x <= rightEye.x) rightEye else leftEye
            val axisX = to.x - from.x
            val axisY = to.y - from.y
            val scale = hypot(axisX, axisY)
            // Eyes closer than one pixel are rejected because scale is the divisor in both
            // conversions. The negated form also rejects NaN.
            if (!(scale >= 1f)) {
                Preconditions2.reportFailure("eye distance is too small")
                return null
            }

            val axis = FaceWarpVector(axisX / scale, axisY / scale)
            // Rotates the axis by 90 degrees, so a level axis (1, 0) gives (0, 1), which points
            // down the image when y grows downward.
            var normal = FaceWarpVector(-axis.y, axis.x)
            val faceCenterX = (from.x + to.x) * 0.5f
            val faceCenterY = (from.y + to.y) * 0.5f
            val chin = faceLandmarkPoint(landmarkXy, CHIN_INDEX, imageWidth, imageHeight) ?: return null
            // The normal is flipped so that it points towards the chin.
            val chinSide = (chin.x - faceCenterX) * normal.x + (chin.y - faceCenterY) * normal.y
            if (chinSide < 0f) {
                normal = FaceWarpVector(-normal.x, -normal.y)
            }
            // This argument order stores the eye direction in center and the chin-pointing normal
            // in axis.
            return EyeAlignment(axis, normal, scale)
        }

        private fun averageEyeCenter(
            landmarkXy: FloatArray,
            pointCount: Int,
            indices: IntArray,
            imageWidth: Int,
            imageHeight: Int,
        ): FaceWarpVector? {
            var sumX = 0f
            var sumY = 0f
            var count = 0
            for (index in indices) {
                // Eye indices can exceed pointCount, so those points are skipped; the average uses
                // whichever points remain, and the method returns null only when none do.
                if (index !in 0 until pointCount) {
                    continue
                }
                val point = faceLandmarkPoint(landmarkXy, index, imageWidth, imageHeight) ?: continue
                if (point.x.isFinite() && point.y.isFinite()) {
                    sumX += point.x
                    sumY += point.y
                    count++
                }
            }
            if (count <= 0) {
                Preconditions2.reportFailure("eye landmarks are missing")
                return null
            }
            return FaceWarpVector(sumX / count, sumY / count)
        }

        private fun faceLandmarkPoint(
            landmarkXy: FloatArray,
            index: Int,
            imageWidth: Int,
            imageHeight: Int,
        ): FaceWarpVector? {
            val x = landmarkXy[index * 2] * imageWidth
            val y = landmarkXy[index * 2 + 1] * imageHeight
            if (!x.isFinite() || !y.isFinite()) {
                Preconditions2.reportFailure("face landmarks must be finite")
                return null
            }
            return FaceWarpVector(x, y)
        }
    }
}
