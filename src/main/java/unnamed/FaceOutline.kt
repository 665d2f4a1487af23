/*
 * Holds one face's contour arrays, feature point sets and pixel measures. An inconsistent set is
 * rejected at construction with the IllegalArgumentException thrown by require.
 */
package unnamed

class FaceOutline(
    val outerContour: FloatArray,
    val innerContour: FloatArray,
    val innerLine: FloatArray,
    val contourPointCount: Int,
    val innerLinePointCount: Int,
    val leftEye: ContourPoints,
    val rightEye: ContourPoints,
    val nose: ContourPoints,
    val mouthOuter: ContourPoints,
    val chin: ContourPoints,
    val leftBrow: ContourPoints,
    val rightBrow: ContourPoints,
    val mouthInner: ContourPoints,
    val jawLine: ContourPoints,
    val eyeRim: ContourPoints,
    val faceScalePx: Float,
    val mouthWidthPx: Float,
    val mouthHeightPx: Float,
    val strokeWidth: Float,
    val jawOffset: Float,
    val browOffset: Float,
    val noseLength: Float
) {
    init {
        // A contour needs at least 3 points and the inner line at least 2, both at most
        // maxContourPoints; for example, contourPointCount 21 fails.
        require(contourPointCount in 3..maxContourPoints) {
            "contourPointCount must be in 3..$maxContourPoints"
        }
        // Each of the three arrays must hold exactly contourValueCount values, independent of
        // contourPointCount and innerLinePointCount.
        require(outerContour.size == contourValueCount) {
            "outerContour must have $contourValueCount values"
        }
        require(innerContour.size == contourValueCount) {
            "innerContour must have $contourValueCount values"
        }
        require(innerLine.size == contourValueCount) {
            "innerLine must have $contourValueCount values"
        }
        require(innerLinePointCount in 2..maxContourPoints) {
            "innerLinePointCount must be in 2..$maxContourPoints"
        }
        // Only these three measures are checked; strokeWidth and the offsets may be zero or
        // negative.
        require(faceScalePx > 0f) { "faceScalePx must be > 0" }
        require(mouthWidthPx > 0f) { "mouthWidthPx must be > 0" }
        require(mouthHeightPx > 0f) { "mouthHeightPx must be > 0" }
    }

    companion object {
        const val maxContourPoints = 20
        const val contourValueCount = 42
    }
}
