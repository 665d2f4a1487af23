package unnamed

/** What the renderer's face processor is fed: still images or video frames. */
enum class MediaType3 {
    IMAGE,
    VIDEO,
}
