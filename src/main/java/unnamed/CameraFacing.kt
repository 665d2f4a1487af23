package unnamed

/** Which camera a frame comes from. */
enum class CameraFacing {
    CAMERA_FRONT,
    CAMERA_BACK,
}
