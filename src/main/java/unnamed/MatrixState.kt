package unnamed

/**
 * The matrix the image is really drawn with: the view transform, then the drawable's own flip
 * transformation inside it. Read afresh on each access, so it follows both.
 */
class MatrixState(
    private val drawable: CircularRevealDrawable,
    private val source: ObservableMatrix,
) {
    private val matrix = ObservableMatrix(source)

    val value: ObservableMatrix
        get() {
            matrix.set(source)
            matrix.preConcat(drawable.transformation.matrix)
            return matrix
        }
}
