package unnamed

/** The part of a face a warp effect works on. Metadata names it by constant name. */
enum class FaceRegion {
    FULL_FACE,
    FACE_SHAPE,
    EYES,
    NOSE,
    MOUTH,
    BROWS
}
