package unnamed

import kotlin.math.abs

/** Triangle topology of a warp grid, and the displacement scale that keeps it from folding. */
object Triangulation {

    /**
     * The two triangles of every grid cell over base vertices (x, y pairs, row by row, columns + 1
     * per row), with each triangle's signed area in the base grid.
     */
    class TriangleMesh(
        val base: FloatArray,
        val indices: IntArray,
        val baseAreas: FloatArray,
    ) {
        /** Signed area of triangle t over points. */
        fun area(points: FloatArray, t: Int): Float {
            val a = indices[t * 3] * 2
            val b = indices[t * 3 + 1] * 2
            val c = indices[t * 3 + 2] * 2
            return ((points[b] - points[a]) * (points[c + 1] - points[a + 1]) -
                (points[c] - points[a]) * (points[b + 1] - points[a + 1])) * 0.5f
        }

        val triangleCount: Int get() = indices.size / 3

        companion object {
            fun fromGrid(points: FloatArray, gridWidth: Int, gridHeight: Int): TriangleMesh {
                val stride = gridWidth + 1
                val indices = IntArray(gridWidth * gridHeight * 6)
                var i = 0
                for (row in 0 until gridHeight) {
                    for (column in 0 until gridWidth) {
                        val topLeft = row * stride + column
                        val topRight = topLeft + 1
                        val bottomLeft = topLeft + stride
                        val bottomRight = bottomLeft + 1
                        indices[i++] = topLeft; indices[i++] = topRight; indices[i++] = bottomLeft
                        indices[i++] = topRight; indices[i++] = bottomRight; indices[i++] = bottomLeft
                    }
                }
                val mesh = TriangleMesh(points, indices, FloatArray(indices.size / 3))
                for (t in 0 until mesh.triangleCount) mesh.baseAreas[t] = mesh.area(points, t)
                return mesh
            }

            /**
             * The largest factor in 0..1 by which values (per-vertex displacements) can be added to
             * the base grid with every triangle keeping its orientation and at least
             * areaRatioThreshold of its base area. 1 when the full displacement passes; otherwise
             * the factor is found by bisection in backoffIterations steps (0 if none passes).
             * scratchAccum holds the displaced vertices while testing.
             */
            fun stableScale(
                triangles: TriangleMesh,
                values: FloatArray,
                areaRatioThreshold: Float,
                backoffIterations: Int,
                scratchAccum: FloatArray,
            ): Float {
                if (passes(triangles, values, 1f, areaRatioThreshold, scratchAccum)) return 1f
                var low = 0f
                var high = 1f
                repeat(backoffIterations) {
                    val mid = (low + high) * 0.5f
                    if (passes(triangles, values, mid, areaRatioThreshold, scratchAccum)) low = mid else high = mid
                }
                return low
            }

            private fun passes(
                triangles: TriangleMesh,
                values: FloatArray,
                factor: Float,
                areaRatioThreshold: Float,
                scratch: FloatArray,
            ): Boolean {
                val base = triangles.base
                for (i in base.indices) scratch[i] = base[i] + values[i] * factor
                for (t in 0 until triangles.triangleCount) {
                    val baseArea = triangles.baseAreas[t]
                    if (baseArea == 0f) continue
                    val area = triangles.area(scratch, t)
                    // A flipped triangle has the opposite sign; a squeezed one falls below the ratio.
                    if (area * baseArea <= 0f || abs(area) < abs(baseArea) * areaRatioThreshold) return false
                }
                return true
            }
        }
    }
}
