package unnamed

/**
 * What a `CanvasPainter` hands back when it creates its paint for a target canvas. Its one user names
 * it only as that return type, so it has no members.
 */
class PaintResult
