package unnamed

/** A face as the makeup filter draws it: its id (the face index) and its landmarks. */
class MakeupState(val id: Int, val landmarks: FloatArray) {

    /** A face can be drawn once it has the full landmark set. */
    val isValid: Boolean
        get() = FaceGeometry2.hasEnoughLandmarks(landmarks)

    /** The same landmarks under another face index. */
    fun withIndex(index: Int): MakeupState = MakeupState(index, landmarks)

    companion object {
        fun create(faceIndex: Int, landmarks: FloatArray): MakeupState = MakeupState(faceIndex, landmarks)

        /**
         * A face from the first count values of points (padded with zeros when points is shorter).
         * selectMode 0 keeps the values as given; any other value keeps a copy the caller may reuse.
         */
        fun create(faceIndex: Int, points: FloatArray, count: Int, selectMode: Int): MakeupState =
            MakeupState(faceIndex, if (selectMode == 0 && count == points.size) points else points.copyOf(count))

        fun createFromPoints(faceIndex: Int, points: FloatArray): MakeupState = MakeupState(faceIndex, points)
    }
}
