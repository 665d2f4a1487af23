package unnamed

/**
 * A Mesh backed by the given array; the array is kept, not copied, so changes to it show through.
 */
class ArrayMesh(
    override val meshWidth: Int,
    override val meshHeight: Int,
    override val vertices: FloatArray,
) : Mesh
