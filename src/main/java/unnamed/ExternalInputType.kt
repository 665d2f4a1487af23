package unnamed

/**
 * Where the frames given to the beauty renderer come from.
 */
enum class ExternalInputType {
    EXTERNAL_INPUT_TYPE_CAMERA,
    EXTERNAL_INPUT_TYPE_IMAGE,
    EXTERNAL_INPUT_TYPE_VIDEO,
}
