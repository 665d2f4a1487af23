package unnamed

/**
 * A bitmap mesh: (meshWidth + 1) * (meshHeight + 1) vertices as x, y pairs, in the layout
 * Canvas.drawBitmapMesh reads.
 */
interface Mesh {
    val meshWidth: Int
    val meshHeight: Int
    val vertices: FloatArray
}
