package unnamed

/** The camera API a camera session opens (CameraConfig's default is the first one). */
enum class CameraApi {
    CAMERA1,
}
