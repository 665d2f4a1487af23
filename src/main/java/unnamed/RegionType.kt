package unnamed

/** Whether a face warp is rendered over the whole frame or per split face region. */
enum class RegionType {
    FULL_FRAME,
    SPLIT_REGION
}
