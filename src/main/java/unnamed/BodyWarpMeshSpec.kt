/*
 * Sizes a regular vertex grid over an image and produces normalized texture coordinates for it.
 * The constructor checks the limits so that the largest grid it allows stays within 16-bit index
 * range. columnCount and rowCount send each image dimension through computeGridCount with their
 * own caps. buildUvGrid uses both counts to fill one interleaved array.
 */
package unnamed

import kotlin.math.ceil
import kotlin.math.min

data class BodyWarpMeshSpec(
    val gridStepPx: Int = 16,
    val maxEffectiveWidthPx: Int = 2048,
    val maxEffectiveHeightPx: Int = 2048,
    val maxColumns: Int = 256,
    val maxRows: Int = 256,
) {
    init {
        require(gridStepPx > 0) { "gridStepPx must be positive" }
        require(maxEffectiveWidthPx > 0) { "maxEffectiveWidthPx must be positive" }
        require(maxEffectiveHeightPx > 0) { "maxEffectiveHeightPx must be positive" }
        require(maxColumns >= 2) { "maxColumns must be at least 2" }
        require(maxRows >= 2) { "maxRows must be at least 2" }
        // The product is computed in Long so it cannot overflow Int before the check; the defaults
        // give 256 * 256 = 65536, exactly at the limit.
        val verticesLong = maxColumns.toLong() * maxRows.toLong()
        require(verticesLong <= MAX_VERTICES) {
            "Body warp mesh has too many vertices for OpenGL ES 2.0 indices: $verticesLong"
        }
    }

    fun computeGridCount(
        dimensionPx: Int,
        maxEffectivePx: Int,
        maxCount: Int,
    ): Int {
        require(dimensionPx > 0) { "image dimensions must be positive" }

        val effective = min(dimensionPx, maxEffectivePx).coerceAtLeast(1)
        // Example with step 16: width 1000 gives 999 / 16 = 62.4, rounded up to 63 cells and 64
        // vertices. Width 4000 is capped to 2048, giving 128 cells and 129 vertices. Width 1 gives
        // 0 cells, raised to 1, so there are always at least 2 vertices.
        val cells = ceil((effective - 1).toDouble() / gridStepPx).toInt().coerceAtLeast(1)
        return (cells + 1).coerceIn(2, maxCount)
    }

    fun columnCount(dimensionPx: Int): Int =
        computeGridCount(
            dimensionPx = dimensionPx,
            maxEffectivePx = maxEffectiveWidthPx,
            maxCount = maxColumns,
        )

    fun rowCount(dimensionPx: Int): Int =
        computeGridCount(
            dimensionPx = dimensionPx,
            maxEffectivePx = maxEffectiveHeightPx,
            maxCount = maxRows,
        )

    // Interleaved (u, v) pairs in [0, 1], laid out row by row.
    fun buildUvGrid(
        widthPx: Int,
        heightPx: Int,
    ): FloatArray {
        val columns = columnCount(widthPx)
        val rows = rowCount(heightPx)
        // The array holds two floats per vertex, so a 64 x 64 grid needs 8192 floats.
        return FloatArray(columns * rows * 2).also { uv ->
            var index = 0
            for (row in 0 until rows) {
                // The counts are at least 2, so the divisors are never zero and the last row and
                // last column land exactly on 1.
                val v = row.toFloat() / (rows - 1).toFloat()
                for (col in 0 until columns) {
                    uv[index++] = col.toFloat() / (columns - 1).toFloat()
                    uv[index++] = v
                }
            }
        }
    }

    companion object {
        // Largest vertex count addressable with 16-bit indices.
        const val MAX_VERTICES = 65536
    }
}
