package unnamed

/** The order a patch-match sweep walks the positions: forward from the top left, or backward. */
enum class SweepDirection {
    Forward,
    Backward
}
