/*
 * Performs in-place morphology on byte grids, where zero is background and any other value counts
 * as set. dilate copies the grid and uses thin to strip interior pixels from the copy, so only
 * pixels touching background or the edge remain. It then stamps a size-by-size square of 1s around
 * each remaining pixel into the caller's grid. Both thin and dilate split their work into ranges
 * that run in parallel.
 */
package unnamed

object MorphologyOps {
    /**
     * Copies each row so that thinning the copy leaves the original grid untouched.
     */
    fun cloneBytes(grid: Array<ByteArray>): Array<ByteArray> = Array(grid.size) { row -> grid[row].clone() }

    /**
     * reified lets Array be built for the generic element type; rows are copied but their elements
     * are shared.
     */
    inline fun <reified T> cloneGrid(grid: Array<Array<T>>): Array<Array<T>> = Array(grid.size) { row ->
        grid[row].clone()
    }

    fun dilate(grid: Array<ByteArray>, size: Int) {
        if (size <= 0) {
            Preconditions3.fail("Size should be > 0 while Dilation")
            return
        }
        if (size % 2 != 1) {
            ArgumentErrors.fail("Size sould be odd while dilation  kernelSize=", size)
            return
        }

        val base = cloneBytes(grid)
        thin(base)
        // Requires at least one row, because the width is taken from the first row.
        val width = base[0].size
        val height = base.size
        val points = PointRuns.fromBytes(0, 0, base)
        val points3 = IntArray(points.count).also { source ->
            points.fillIndexes(source, width, false)
        }
        // Radius of the odd kernel: size 5 gives r = 2, so each square covers centre-2 through
        // centre+2 on both axes.
        val r = (size - 1) shr 1
        ParallelRanges.forEachPairRangeParallel(IntPairBox.of(0, points.count)) { range ->
            markKernelPoints(
                points3,
                width,
                r,
                size,
                height,
                grid,
                range
            )
        }
    }

    fun thin(grid: Array<ByteArray>) {
        val rowRanges = IntPairBox.of(0, grid.size)
        ParallelRanges.forEachPairRangeParallel(rowRanges) { range ->
            markIsolatedPixels(grid, 128, range)
        }
        ParallelRanges.forEachPairRangeParallel(rowRanges) { range ->
            clearValue(grid, 128, range)
        }
    }

    private fun clearValue(grid: Array<ByteArray>, value: Int, rowRange: IntRange) {
        val target = value.toByte()
        for (row in rowRange) {
            val bytes = grid[row]
            for (col in bytes.indices) {
                if (bytes[col] == target) {
                    bytes[col] = 0
                }
            }
        }
    }

    private fun markKernelPoints(
        values: IntArray,
        width: Int,
        radius: Int,
        kernelSize: Int,
        height: Int,
        grid: Array<ByteArray>,
        range: IntRange
    ) {
        for (pointIndex in range) {
            val index = values[pointIndex]
            // Decodes a row-major index: with width 10, index 23 gives row 2, column 3, and radius
            // 1 then fills rows 1-3 and columns 2-4, skipping cells outside the grid.
            val centerY = index / width
            val centerX = index % width
            var y = centerY - radius
            repeat(kernelSize) {
                if (y >= 0 && y < height) {
                    val row = grid[y]
                    var x = centerX - radius
                    repeat(kernelSize) {
                        if (x >= 0 && x < width) {
                            // Parallel ranges may write the same cell, but every write stores the
                            // same value 1.
                            row[x] = 1
                        }
                        x++
                    }
                }
                y++
            }
        }
    }

    // Marks pixels whose four neighbours all exist and are set
    private fun markIsolatedPixels(grid: Array<ByteArray>, value: Int, rowRange: IntRange) {
        val target = value.toByte()
        for (row in rowRange) {
            val bytes = grid[row]
            for (col in bytes.indices) {
                if (bytes[col] == 0.toByte()) {
                    continue
                }
                // A pixel on the grid border counts as lacking that neighbour, so border pixels
                // are never marked and survive thinning.
                val noLeft = col == 0 || bytes[col - 1] == 0.toByte()
                val noRight = col == bytes.size - 1 || bytes[col + 1] == 0.toByte()
                val noUp = row == 0 || grid[row - 1][col] == 0.toByte()
                val noDown = row == grid.size - 1 || grid[row + 1][col] == 0.toByte()
                if (!noLeft && !noRight && !noUp && !noDown) {
                    bytes[col] = target
                }
            }
        }
    }
}
