package unnamed

/**
 * How [MeshWarper] keeps its buffers: IMAGE caches a state per face and hands out fresh arrays;
 * STREAM keeps one state and reuses the grid's arrays from frame to frame.
 */
enum class CacheMode {
    IMAGE,
    STREAM,
}
