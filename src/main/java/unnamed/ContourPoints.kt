package unnamed

/** One point of a face or lip contour, in normalized or pixel coordinates as the caller scales it. */
data class ContourPoints(val x: Float, val y: Float)
