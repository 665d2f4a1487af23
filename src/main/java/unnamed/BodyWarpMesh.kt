/*
 * Holds a validated grid of normalized warp samples plus a scale in [0, 1], and compares instances
 * by the contents of the sample array.
 */
package unnamed

data class BodyWarpMesh(
    val columns: Int,
    val rows: Int,
    val sampleCoordinates: FloatArray,
    val topologyScale: Float
) {
    init {
        require(columns >= 2) { "columns must be at least 2" }
        require(rows >= 2) { "rows must be at least 2" }
        // Two floats per sample: a 3 by 2 grid needs 3 * 2 * 2 = 12 values.
        require(sampleCoordinates.size == columns * rows * 2) {
            "sampleCoordinates size must equal columns * rows * 2"
        }
        require(topologyScale.isFinite() && topologyScale in 0f..1f) {
            "topologyScale must be finite and within [0, 1]"
        }
        // Each coordinate is checked on its own, so a NaN, an infinity or a value like 1.5 fails
        // construction.
        sampleCoordinates.forEach { coordinate ->
            require(coordinate.isFinite() && coordinate in 0f..1f) {
                "sampleCoordinates must be finite and within [0, 1]"
            }
        }
    }

    /**
     * The generated data class equality would compare the array by reference, so this compares its
     * elements instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BodyWarpMesh
        if (columns != other.columns) return false
        if (rows != other.rows) return false
        if (topologyScale != other.topologyScale) return false
        return sampleCoordinates.contentEquals(other.sampleCoordinates)
    }

    override fun hashCode(): Int {
        var result = columns
        result = 31 * result + rows
        result = 31 * result + topologyScale.hashCode()
        result = 31 * result + sampleCoordinates.contentHashCode()
        return result
    }
}
