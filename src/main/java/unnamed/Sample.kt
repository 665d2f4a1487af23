package unnamed

/** A reshape mapping read at one strength: per-point offsets (x, y pairs) and per-point confidences. */
class Sample(
    val offsets: FloatArray,
    val confidences: FloatArray
)
