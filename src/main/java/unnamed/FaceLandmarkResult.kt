/*
 * Bundles one detector's id and name with the landmarks it produced for each face, exposed through
 * plain getters over the stored values.
 */
package unnamed

data class FaceLandmarkResult(
    private val detectorId: String,
    private val detectorName: String,
    private val faces: List<FaceLandmarks>
) {
    /**
     * Single-face shortcut: wraps both arrays in one FaceLandmarks built with 0 as its first
     * argument, so getFaceCount returns 1.
     */
    constructor(
        detectorId: String,
        detectorName: String,
        landmarks: FloatArray,
        extraLandmarks: FloatArray? = null,
    ) : this(detectorId, detectorName, listOf(FaceLandmarks(0, landmarks, extraLandmarks)))

    fun getId(): String {
        return detectorId
    }

    fun getName(): String {
        return detectorName
    }

    fun getFaceCount(): Int {
        return faces.size
    }

    fun getFaceList(): List<FaceLandmarks> {
        return faces
    }
}
