package unnamed

/**
 * How a body-pose detection ran: over the image cut into blocks, or over the whole image at once.
 */
enum class DetectionMode {
    IMAGE_BLOCKS,
    WHOLE_IMAGE,
}
