package unnamed

/** A face as the makeup filter draws it: its id (the face index) and its landmarks. */
class MakeupState(val id: Int, val landmarks: FloatArray) {

    companion object {
        fun create(faceIndex: Int, landmarks: FloatArray): MakeupState = MakeupState(faceIndex, landmarks)
    }
}
