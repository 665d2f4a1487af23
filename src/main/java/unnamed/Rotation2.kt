package unnamed

/**
 * How the beauty renderer turns a frame: a rotation (counter-clockwise, in degrees) and an
 * optional flip.
 */
enum class Rotation2 {
    CCROT0,
    CCROT0_FLIPVERTICAL,
    CCROT90_FLIPHORIZONTAL,
    CCROT270,
}
