/*
 * Provides grid helpers over PointRuns point sets: a chamfer-style distance field, dilation
 * through a padded byte grid, and flat index extraction. computeDistanceField first shifts the
 * points by their bounds position. It then computes, in a forward and a backward raster sweep, a
 * weighted distance from each point to cells outside the set. Finally it turns each distance d
 * into base^-d over parallel ranges via applyPowerRange.
 */
package unnamed

import kotlin.math.pow

internal object GridMath {
    /**
     * Rewrites the slots in range in place: a zero becomes zeroValue, and any other value becomes
     * base raised to it. With base 0.5, a 2.0 becomes 0.25.
     */
    fun applyPowerRange(values: DoubleArray, zeroValue: Double, base: Double, range: IntRange) {
        for (i in range) {
            val value = values[i]
            values[i] = if (value == 0.0) zeroValue else base.pow(value)
        }
    }

    fun computeDistanceField(pc: PointRuns, zeroValue: Double, base: Double): DoubleArray {
        // Shifting by the negated bounds position lets each index = x + y * width be decoded back
        // into x and y below.
        val localPoints = pc.translate(-pc.bounds.positionX, -pc.bounds.positionY)
        val width = localPoints.bounds.width
        val height = localPoints.bounds.height
        val indices = IntArray(localPoints.count)
        localPoints.fillIndexes(indices, width)
        // indexMap turns a grid index back into a slot in distances. A neighbour missing from it
        // counts as outside the set.
        val indexMap = HashMap<Int, Int>(indices.size)
        for (i in indices.indices) {
            indexMap[indices[i]] = i
        }
        val distances = DoubleArray(indices.size)
        val neighborValues = DoubleArray(4)

        // Forward pass: upper and left neighbours
        for (i in indices.indices) {
            val index = indices[i]
            val x = index % width
            val y = index / width
            val neighborPoints = arrayOf(
                intArrayOf(x - 1, y - 1),
                intArrayOf(x, y - 1),
                intArrayOf(x + 1, y - 1),
                intArrayOf(x - 1, y),
            )
            // Diagonal steps cost 1.5 and straight steps 1.0. A neighbour outside the set
            // contributes just its step cost, and a neighbour beyond the grid contributes 1.0.
            val weights = doubleArrayOf(1.5, 1.0, 1.5, 1.0)
            for (j in neighborPoints.indices) {
                val nx = neighborPoints[j][0]
                val ny = neighborPoints[j][1]
                neighborValues[j] = if (nx in 0 until width && ny in 0 until height) {
                    val neighborIndex = nx + ny * width
                    (if (indexMap.containsKey(neighborIndex)) distances[indexMap[neighborIndex]!!] else 0.0) + weights[j]
                } else {
                    1.0
                }
            }
            // For an isolated point every candidate is 1.0 or 1.5, so its distance is 1.0. A point
            // whose left neighbour already holds 2.0 gets at most 3.0 from that side.
            distances[i] = neighborValues.min()
        }

        // Backward pass: lower and right neighbours, keeping the forward result as a candidate
        val neighborValuesReverse = DoubleArray(5)
        // The reverse sweep reads the neighbours below and to the right. Slot 4 holds the
        // forward-pass value, so this pass can only lower a distance.
        for (i in indices.indices.reversed()) {
            val index = indices[i]
            val x = index % width
            val y = index / width
            val neighborPoints = arrayOf(
                intArrayOf(x - 1, y + 1),
                intArrayOf(x, y + 1),
                intArrayOf(x + 1, y + 1),
                intArrayOf(x + 1, y),
            )
            val weights = doubleArrayOf(1.5, 1.0, 1.5, 1.0)
            for (j in neighborPoints.indices) {
                val nx = neighborPoints[j][0]
                val ny = neighborPoints[j][1]
                neighborValuesReverse[j] = if (nx in 0 until width && ny in 0 until height) {
                    val neighborIndex = nx + ny * width
                    (if (indexMap.containsKey(neighborIndex)) distances[indexMap[neighborIndex]!!] else 0.0) + weights[j]
                } else {
                    1.0
                }
            }
            neighborValuesReverse[4] = distances[i]
            distances[i] = neighborValuesReverse.min()
        }

        // Using the reciprocal of base yields base^-d. With base 2, a distance of 1.0 becomes 0.5
        // and 2.5 becomes about 0.177.
        val inverse = base.pow(-1.0)
        ParallelRanges.forEachPairRangeParallel(IntPairBox.of(0, distances.size)) { range ->
            applyPowerRange(distances, zeroValue, inverse, range)
        }
        return distances
    }

    @Throws(CloneNotSupportedException::class)
    fun dilate(pc: PointRuns, size: Int): PointRuns {
        val bounds = pc.bounds
        // centre is the padding added on each side. Size 3 gives 1 and size 5 gives 2, so a 4-wide
        // bounds padded for size 3 becomes 6 wide.
        val centre = (size - 1) / 2
        val paddedWidth = bounds.width + 2 * centre
        val paddedHeight = bounds.height + 2 * centre
        val padded = Array(paddedHeight) { ByteArray(paddedWidth) }

        for (i in 0 until pc.count) {
            val point = pc.pointAt(i)!!
            // Each point is marked 1 at its offset inside the padding, and every other cell stays
            // 0.
            padded[point.y - pc.bounds.positionY + centre][point.x - pc.bounds.positionX + centre] = 1
        }
        MorphologyOps.dilate(padded, size)
        // The origin moves back by centre, so padded cell (0, 0) maps to the bounds position minus
        // the padding.
        return PointRuns.fromBytes(pc.bounds.positionX - centre, pc.bounds.positionY - centre, padded)
    }

    /**
     * width sets the row stride of each index, and ordered is passed straight on to fillIndexes.
     */
    fun getIndices(pc: PointRuns, width: Int, ordered: Boolean = true): IntArray {
        val indices = IntArray(pc.count)
        pc.fillIndexes(indices, width, ordered)
        return indices
    }
}
