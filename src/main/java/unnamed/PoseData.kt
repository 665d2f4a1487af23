/*
 * Wraps one pose's landmark array with an id, name and label. Each status query passes the raw
 * array to the matching PoseChecks function, and the class itself caches no results.
 */
package unnamed

class PoseData(private val landmarks: FloatArray, private val id: Int = NO_ID, private val name: String = "mediapipe-pose", private val label: String = "MediaPipe Pose") {
    companion object {
        /**
         * Default id when none is given, so getId then returns -1.
         */
        const val NO_ID: Int = -1
    }

    fun getId(): Int {
        return id
    }

    fun getName(): String {
        return name
    }

    fun getLabel(): String {
        return label
    }

    fun isValid(): Boolean {
        return PoseChecks.isValid(landmarks)
    }

    fun isComplete(): Boolean {
        return PoseChecks.isComplete(landmarks)
    }

    fun isMirrored(): Boolean {
        return PoseChecks.isMirrored(landmarks)
    }

    fun isFlipped(): Boolean {
        return PoseChecks.isFlipped(landmarks)
    }

    fun isNormalized(): Boolean {
        return PoseChecks.isNormalized(landmarks)
    }

    fun isTracked(): Boolean {
        return PoseChecks.isTracked(landmarks)
    }

    fun isOccluded(): Boolean {
        return PoseChecks.isOccluded(landmarks)
    }

    fun isEmpty(): Boolean {
        return PoseChecks.isEmpty(landmarks)
    }

    /**
     * Returns the stored array itself, so changes made through it are seen by later checks.
     */
    fun getLandmarks(): FloatArray {
        return landmarks
    }
}
