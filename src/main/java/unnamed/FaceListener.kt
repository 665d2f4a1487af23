package unnamed

/** Receives the faces found on the current image, in the order of their face index. */
fun interface FaceListener {
    fun onFacesDetected(faces: List<FuFace>)
}
