package unnamed

/**
 * A warp mesh for Canvas.drawBitmapMesh: (columns + 1) x (rows + 1) vertices, two floats each, in
 * source pixels. scale is the factor the displacements were scaled by to keep the triangles
 * unfolded (1 = applied in full).
 */
class MeshResult(
    val scale: Float,
    val columns: Int,
    val rows: Int,
    val vertices: FloatArray,
)
