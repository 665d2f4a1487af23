package unnamed

/**
 * A width by height grid of 2D vectors: values holds x, y per node in row-major order, so its size
 * is width * height * 2.
 */
class Field2D(val width: Int, val height: Int, val values: FloatArray)
