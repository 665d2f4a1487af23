package unnamed

/**
 * One detected body: landmarks as flat x,y pairs normalised to the image, and the body's rank id.
 */
class BodyPose(
    val landmarks: FloatArray,
    val id: Int,
    val name: String? = null,
    val label: String? = null,
)
