package unnamed

/**
 * Where a tip bubble sits relative to its anchor: above it (arrow on the bubble's bottom edge) or to
 * its left (arrow on the right edge).
 */
enum class PopPosition {
    TOP,
    LEFT
}
