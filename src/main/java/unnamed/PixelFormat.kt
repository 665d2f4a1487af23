package unnamed

/** The layout of a frame buffer handed to the beauty renderer. */
enum class PixelFormat {
    FU_FORMAT_NV21_BUFFER,
    FU_FORMAT_YUV_BUFFER,
}
