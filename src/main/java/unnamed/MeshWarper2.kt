/*
 * Shrinks a per-vertex displacement field on a columns × rows grid until every cell's two
 * triangles stay inside the unit square and keep their orientation with at least epsilon of their
 * source area. warp first runs a cheap check on the unchanged field. Failing that, it builds a
 * per-vertex scale buffer in a WarpWorkspace: clampDisplacements pulls in vertices that would
 * leave the square, then up to four passes find failing triangles, group their vertices into
 * components and binary-search a scale for each. Finally searchScale may apply one uniform factor.
 * Coordinates and displacements are interleaved x, y pairs, so vertex v uses slots 2v and 2v + 1.
 */
package unnamed

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.sqrt

internal object MeshWarper2 {
    private const val radiusPixels = 4
    /**
     * Neighbourhood radius of splatPixel, in vertex steps; a splat at distance 4 yields value 1
     * and so leaves the scale unchanged.
     */
    private const val radius = 4f
    /**
     * Margin applied to any computed limit below 1 before it is splatted; for example a limit of
     * 0.5 becomes 0.49, so the applied scale sits just inside the bound.
     */
    private const val stabilityFactor = .98f

    /**
     * Reusable buffers for warp. visited and queue hold a sparse set of grid cells for the cheap
     * check. The public arrays are per-vertex scratch for the repair passes, sized by
     * ensureCapacity and read-only outside so only this class reallocates them.
     */
    class WarpWorkspace {
        /**
         * Number of live entries in queue; each is a cell index whose visited flag is set.
         */
        private var queueCount = 0
        private var visited = BooleanArray(0)
        private var queue = IntArray(0)
        /**
         * Cell-grid width (columns - 1) from the last markCell call; forEachCell uses it to split
         * a cell index back into row and column.
         */
        var width = 0
            private set

        /**
         * Per-vertex scale applied to each displacement; ensureCapacity resets it to all 1 and
         * splatPixel only ever lowers entries.
         */
        var scaleBuffer = FloatArray(0)
            private set
        /**
         * Vertices of failing triangles, written by markInvalidCells and read as the mask by
         * labelComponents.
         */
        var maskA = BooleanArray(0)
            private set
        /**
         * Seen flags for the flood fill in labelComponents.
         */
        var flags = BooleanArray(0)
            private set
        /**
         * Breadth-first queue for labelComponents.
         */
        var indexA = IntArray(0)
            private set
        /**
         * Vertices of all components, each component stored contiguously.
         */
        var indexB = IntArray(0)
            private set
        /**
         * Start offset of each component into indexB, followed by one closing end offset.
         */
        var indexC = IntArray(0)
            private set
        /**
         * Scale found by findMaxScale for each component.
         */
        var valuesA = FloatArray(0)
            private set
        /**
         * Trial scales rebuilt for every bisection step of findMaxScale.
         */
        var valuesB = FloatArray(0)
            private set
        /**
         * Vertices touched by the current trial splat in findMaxScale.
         */
        var maskB = BooleanArray(0)
            private set
        /**
         * Snapshot of scaleBuffer taken before each pass's splats.
         */
        var valuesC = FloatArray(0)
            private set

        /**
         * Unmarks only the cells listed in queue rather than the whole array, so clearing costs
         * the number of marked cells; markCell queues every flag it sets, so visited ends all
         * false.
         */
        fun clearVisited() {
            for (i in 0 until queueCount) visited[queue[i]] = false
            queueCount = 0
        }

        /**
         * Calls block for each queued cell in marking order and returns false at the first false;
         * an empty queue returns true.
         */
        fun forEachCell(block: (row: Int, col: Int) -> Boolean): Boolean {
            // With no cell array allocated, queueCount is 0 and w is never used.
            val w = if (visited.isEmpty()) 0 else width
            for (i in 0 until queueCount) {
                val cellIdx = queue[i]
                if (!block(cellIdx / w, cellIdx % w)) return false
            }
            return true
        }

        // Queues the cell at (row, col) once, ignoring cells outside the cell grid.
        private fun markCell(row: Int, col: Int, cellCols: Int, cellRows: Int) {
            // Set before the range test, so width is updated even when the cell falls outside the
            // grid.
            width = cellCols
            if (row < 0 || row >= cellRows || col < 0 || col >= cellCols) return
            val idx = row * cellCols + col
            // The flag removes duplicates from cells shared by neighbouring vertices, so queue
            // never holds more than n entries.
            if (!visited[idx]) {
                visited[idx] = true
                queue[queueCount++] = idx
            }
        }

        /**
         * Replaces the queued cell set with every cell touching a vertex in runs, which holds
         * (start, length) pairs of vertex indices on a columns-wide grid. Example: columns 5 and
         * rows 4 give a 4 × 3 cell grid; vertex 7 is row 1, column 2 and queues cells 1, 2, 5 and
         * 6.
         */
        fun markBoundaryCells(columns: Int, rows: Int, runs: IntArray) {
            // Clears the previous set while queue still lists it; when the sizes match the arrays
            // are reused, and stale flags would block re-marking.
            clearVisited()

            val cellCols = columns - 1
            val cellRows = rows - 1
            val n = cellCols * cellRows

            // Reallocated only when the cell count changes; fresh arrays start all false.
            if (visited.size != n) {
                visited = BooleanArray(n)
                queue = IntArray(n)
            }

            // Each vertex touches up to four cells: the ones above-left, above, left and at it.
            var i = 0
            while (i < runs.size) {
                val start = runs[i]
                val end = start + runs[i + 1]
                for (cell in start until end) {
                    val row = cell / columns
                    val col = cell % columns
                    markCell(row - 1, col - 1, cellCols, cellRows)
                    markCell(row - 1, col, cellCols, cellRows)
                    markCell(row, col - 1, cellCols, cellRows)
                    markCell(row, col, cellCols, cellRows)
                }
                i += 2
            }
        }

        /**
         * Sizes every per-vertex buffer to exactly capacity, reallocating them all together when
         * scaleBuffer's size differs. The scale is always refilled with 1, so each warp call
         * starts from unscaled displacements.
         */
        fun ensureCapacity(capacity: Int) {
            var scale = scaleBuffer

            if (scale.size != capacity) {
                scale = FloatArray(capacity)
                scaleBuffer = scale

                maskA = BooleanArray(capacity)
                flags = BooleanArray(capacity)
                indexA = IntArray(capacity)
                indexB = IntArray(capacity)
                // One extra slot because the closing offset sits at index componentCount, which
                // reaches capacity when every vertex is its own component.
                indexC = IntArray(capacity + 1)
                valuesA = FloatArray(capacity)
                valuesB = FloatArray(capacity)
                maskB = BooleanArray(capacity)
                valuesC = FloatArray(capacity)
            }

            scale.fill(1f)
        }

        /**
         * Drops every buffer; the next use reallocates through markBoundaryCells and
         * ensureCapacity. clearVisited runs first, while queue still matches visited.
         */
        fun reset() {
            clearVisited()
            visited = BooleanArray(0)
            queue = IntArray(0)
            width = 0
            scaleBuffer = FloatArray(0)
            maskA = BooleanArray(0)
            flags = BooleanArray(0)
            indexA = IntArray(0)
            indexB = IntArray(0)
            indexC = IntArray(0)
            valuesA = FloatArray(0)
            valuesB = FloatArray(0)
            maskB = BooleanArray(0)
            valuesC = FloatArray(0)
        }
    }

    /**
     * Result of warp: the displacements as returned, the smallest scale applied to any vertex, the
     * displaced sample positions and whether the grid check passed on them.
     */
    data class StabilizedWarp(
        val displacements: FloatArray,
        val minimumScale: Float,
        val sampleCoordinates: FloatArray? = null,
        val isValid: Boolean = true,
    ) {
        /**
         * Compares the array fields by content, since the generated data-class equality would
         * compare FloatArray references.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as StabilizedWarp

            if (minimumScale != other.minimumScale) return false
            if (isValid != other.isValid) return false
            if (!displacements.contentEquals(other.displacements)) return false
            if (sampleCoordinates != null) {
                if (other.sampleCoordinates == null) return false
                if (!sampleCoordinates.contentEquals(other.sampleCoordinates)) return false
            } else if (other.sampleCoordinates != null) return false

            return true
        }

        /**
         * Content-based, matching equals.
         */
        override fun hashCode(): Int {
            var result = minimumScale.hashCode()
            result = 31 * result + displacements.contentHashCode()
            result = 31 * result + (sampleCoordinates?.contentHashCode() ?: 0)
            result = 31 * result + isValid.hashCode()
            return result
        }
    }

    /**
     * Returns the input displacements unchanged when the cheap check passes. Otherwise the array
     * passed in is scaled in place and returned in the result, whose isValid comes from a
     * full-grid recheck and can still be false. epsilon is the minimum displaced-to-source area
     * ratio per triangle; iterations is the number of bisection steps in each scale search.
     */
    fun warp(
        columns: Int,
        rows: Int,
        coordinates: FloatArray,
        displacements: FloatArray,
        epsilon: Float,
        iterations: Int,
        workspace: WarpWorkspace? = null,
        boundaryCellRuns: IntArray? = null,
    ): StabilizedWarp {
        val sampleCoordinates = FaceGeometry.lerpArrays(coordinates, displacements, 1f)
        // With boundary runs only the listed vertices are bounds-checked. With a workspace as
        // well, only the cells touching them get the triangle test; otherwise the whole grid is
        // tested.
        if (allInBounds(coordinates, displacements, boundaryCellRuns)) {
            val cheapValid = if (workspace != null && boundaryCellRuns != null) {
                workspace.markBoundaryCells(columns, rows, boundaryCellRuns)
                checkSparseCells(columns, rows, sampleCoordinates, epsilon, workspace)
            } else isGridValid(columns, rows, sampleCoordinates, epsilon)

            // minimumScale 1 records that no vertex was scaled.
            if (cheapValid) return StabilizedWarp(displacements, 1f, sampleCoordinates, true)
        }

        // cellCount is the vertex count here; every scratch buffer is indexed by vertex.
        val ws = workspace ?: WarpWorkspace()
        val cellCount = columns * rows
        ws.ensureCapacity(cellCount)
        val scaleBuffer = ws.scaleBuffer

        clampDisplacements(columns, rows, coordinates, displacements, scaleBuffer)

        // If clamping alone makes every cell pass, the component passes are skipped.
        if (areAllQuadsValid(columns, rows, coordinates, displacements, scaleBuffer, epsilon)) {
            return buildResult(displacements, scaleBuffer, columns, rows, coordinates, epsilon)
        }

        // At most four rounds; each rechecks with the scales so far and returns as soon as no
        // triangle fails.
        for (pass in 0 until 4) {
            if (!markInvalidCells(columns, rows, coordinates, displacements, scaleBuffer, epsilon, ws.maskA)) {
                return buildResult(displacements, scaleBuffer, columns, rows, coordinates, epsilon)
            }

            // Components group touching marked vertices, so each region gets a single scale.
            val componentCount = labelComponents(ws.maskA, columns, rows, ws.flags, ws.indexA, ws.indexB, ws.indexC)
            for (ci in 0 until componentCount) {
                val start = ws.indexC[ci]
                val end = ws.indexC[ci + 1]
                // Every component's search multiplies by scaleBuffer as it stood at the start of
                // this pass, not by the other components' results.
                ws.valuesA[ci] = findMaxScale(
                    ws.indexB, start, end, columns, rows,
                    coordinates, displacements, scaleBuffer, epsilon, iterations,
                    ws.valuesB, ws.maskB
                )
            }

            // The snapshot is the multiplier in the splats below, so components splatted earlier
            // in this loop do not compound into later ones; where they overlap, min keeps the
            // lower value.
            scaleBuffer.copyInto(ws.valuesC)
            for (ci in 0 until componentCount) {
                val s = ws.valuesA[ci]
                // A scale below 1 gets the margin; for example 0.6 becomes 0.588.
                val center = if (s >= 1f) s else (s * stabilityFactor).coerceIn(0f, 1f)
                splatIndices(
                    ws.indexB, ws.indexC[ci], ws.indexC[ci + 1],
                    columns, rows, center,
                    ws.valuesC, scaleBuffer
                )
            }
        }

        // Reached only when four passes still leave failing triangles; bakes the per-vertex scales
        // into the displacements in place.
        val scaled = scaleDisplacements(displacements, scaleBuffer)
        // One factor over the already scaled field; it is 1 when nothing fails.
        val extraScale = searchScale(columns, rows, coordinates, scaled, epsilon, iterations)

        if (extraScale < 1f) for (i in scaled.indices) scaled[i] *= extraScale
        val final = FaceGeometry.lerpArrays(coordinates, scaled, 1f)

        // Lowest vertex scale times the uniform factor; for example 0.5 × 0.8 gives 0.4.
        val minimumScale = (scaleBuffer.minOrNull() ?: 1f) * extraScale
        return StabilizedWarp(scaled, minimumScale, final, isGridValid(columns, rows, final, epsilon))
    }

    /**
     * Runs the full-grid check on a mesh's stored columns, rows and sample coordinates.
     */
    fun isWarpValid(mesh: BodyWarpMesh, epsilon: Float): Boolean {
        return isGridValid(mesh.columns, mesh.rows, mesh.sampleCoordinates, epsilon)
    }

    /**
     * cellIndex numbers a vertex for the per-vertex scale and mask arrays; vertexIndex is twice
     * that, the vertex's x slot in interleaved float arrays.
     */
    private fun cellIndex(columns: Int, row: Int, column: Int): Int = row * columns + column
    private fun vertexIndex(columns: Int, row: Int, column: Int): Int = 2 * (row * columns + column)

    // Twice the signed area of the triangle (a, b, c).
    private fun orientation(a: Long, b: Long, c: Long): Float {
        val ax = LongUtils.x(a)
        val ay = LongUtils.y(a)
        val bx = LongUtils.x(b)
        val by = LongUtils.y(b)
        val cx = LongUtils.x(c)
        val cy = LongUtils.y(c)
        return (bx - ax) * (cy - ay) - (by - ay) * (cx - ax)
    }

    /**
     * Rejects a source triangle with non-positive orientation outright. The displaced triangle
     * must then stay positive and reach at least epsilon times the source value. Example: source
     * 0.02 with epsilon 0.1 needs at least 0.002, so a flipped or collapsed triangle fails.
     */
    private fun isTriangleValid(uvA: Long, uvB: Long, uvC: Long, displacedA: Long, displacedB: Long, displacedC: Long, epsilon: Float): Boolean {
        val source = orientation(uvA, uvB, uvC)
        if (source <= 0f) return false

        val displaced = orientation(displacedA, displacedB, displacedC)
        return displaced > 0f && displaced >= source * epsilon
    }

    /**
     * NaN fails every comparison and infinities fail the MAX_VALUE test, so non-finite positions
     * count as outside.
     */
    private fun isInUnitSquare(position: Long): Boolean {
        val x = LongUtils.x(position)
        val y = LongUtils.y(position)
        return abs(x) <= Float.MAX_VALUE && abs(y) <= Float.MAX_VALUE && x >= 0f && x <= 1f && y >= 0f && y <= 1f
    }

    /**
     * Position of a vertex on an evenly spaced lattice over the unit square; column 2 of 5 gives x
     * 0.5. Callers reach it only with at least two columns and rows, since their cell loops are
     * empty otherwise.
     */
    private fun pointKey(columns: Int, rows: Int, row: Int, column: Int): Long {
        return FaceGeometry.pack(column.toFloat() / (columns - 1), row.toFloat() / (rows - 1))
    }

    /**
     * Position of the vertex at x slot vertex after adding its displacement times scale.
     */
    private fun warpPoint(coordinates: FloatArray, displacements: FloatArray, vertex: Int, scale: Float): Long {
        return FaceGeometry.pack(
            coordinates[vertex] + displacements[vertex] * scale,
            coordinates[vertex + 1] + displacements[vertex + 1] * scale
        )
    }

    /**
     * The source triangle is read from coordinates at float offsets ia, ib and ic; the three
     * packed arguments are the displaced points tested against it.
     */
    private fun isInsideTriangle(coordinates: FloatArray, ia: Int, ib: Int, ic: Int, uvA: Long, uvB: Long, uvC: Long, epsilon: Float): Boolean {
        return isTriangleValid(
            FaceGeometry.pack(coordinates[ia], coordinates[ia + 1]),
            FaceGeometry.pack(coordinates[ib], coordinates[ib + 1]),
            FaceGeometry.pack(coordinates[ic], coordinates[ic + 1]),
            uvA, uvB, uvC, epsilon
        )
    }

    /**
     * Cell check with a scale per corner. All four displaced corners must lie in the unit square.
     * Both triangles of the cell, split along the top-right to bottom-left diagonal, must pass
     * against the undisplaced coordinates. Corner arguments are vertex numbers; doubled, they
     * index the float arrays.
     */
    private fun isQuadValid(
        coordinates: FloatArray,
        displacements: FloatArray,
        scales: FloatArray,
        topLeft: Int,
        topRight: Int,
        bottomLeft: Int,
        bottomRight: Int,
        epsilon: Float,
    ): Boolean {
        val tl = 2 * topLeft
        val tr = 2 * topRight
        val bl = 2 * bottomLeft
        val br = 2 * bottomRight

        val pTL = warpPoint(coordinates, displacements, tl, scales[topLeft])
        val pTR = warpPoint(coordinates, displacements, tr, scales[topRight])
        val pBL = warpPoint(coordinates, displacements, bl, scales[bottomLeft])
        val pBR = warpPoint(coordinates, displacements, br, scales[bottomRight])

        return isInUnitSquare(pTL) && isInUnitSquare(pTR) && isInUnitSquare(pBL) && isInUnitSquare(pBR) &&
                isInsideTriangle(coordinates, tl, tr, bl, pTL, pTR, pBL, epsilon) &&
                isInsideTriangle(coordinates, tr, br, bl, pTR, pBR, pBL, epsilon)
    }

    /**
     * Same test with one scale shared by all four corners.
     */
    private fun isQuadValidUniform(
        coordinates: FloatArray,
        displacements: FloatArray,
        scale: Float,
        topLeft: Int,
        topRight: Int,
        bottomLeft: Int,
        bottomRight: Int,
        epsilon: Float,
    ): Boolean {
        val tl = 2 * topLeft
        val tr = 2 * topRight
        val bl = 2 * bottomLeft
        val br = 2 * bottomRight

        val pTL = warpPoint(coordinates, displacements, tl, scale)
        val pTR = warpPoint(coordinates, displacements, tr, scale)
        val pBL = warpPoint(coordinates, displacements, bl, scale)
        val pBR = warpPoint(coordinates, displacements, br, scale)

        return isInUnitSquare(pTL) && isInUnitSquare(pTR) && isInUnitSquare(pBL) && isInUnitSquare(pBR) &&
                isInsideTriangle(coordinates, tl, tr, bl, pTL, pTR, pBL, epsilon) &&
                isInsideTriangle(coordinates, tr, br, bl, pTR, pBR, pBL, epsilon)
    }

    /**
     * Stops at the first failing cell; a grid with fewer than two columns or rows has no cells and
     * passes.
     */
    private fun areAllQuadsValid(columns: Int, rows: Int, coordinates: FloatArray, displacements: FloatArray, scales: FloatArray, epsilon: Float): Boolean {
        for (row in 0 until rows - 1) for (column in 0 until columns - 1) {
            val tl = cellIndex(columns, row, column)
            val tr = cellIndex(columns, row, column + 1)
            val bl = cellIndex(columns, row + 1, column)
            val br = cellIndex(columns, row + 1, column + 1)

            if (!isQuadValid(coordinates, displacements, scales, tl, tr, bl, br, epsilon)) return false
        }

        return true
    }

    /**
     * Uniform-scale version, used by searchScale.
     */
    private fun allQuadsValid(columns: Int, rows: Int, coordinates: FloatArray, displacements: FloatArray, scale: Float, epsilon: Float): Boolean {
        for (row in 0 until rows - 1) for (column in 0 until columns - 1) {
            val tl = cellIndex(columns, row, column)
            val tr = cellIndex(columns, row, column + 1)
            val bl = cellIndex(columns, row + 1, column)
            val br = cellIndex(columns, row + 1, column + 1)

            if (!isQuadValidUniform(coordinates, displacements, scale, tl, tr, bl, br, epsilon)) return false
        }

        return true
    }

    /**
     * Compares already displaced positions against the regular lattice from pointKey rather than
     * against coordinates, and does not apply the unit-square test.
     */
    private fun isGridValid(columns: Int, rows: Int, sampleCoordinates: FloatArray, epsilon: Float): Boolean {
        for (row in 0 until rows - 1) for (column in 0 until columns - 1) {
            val tl = vertexIndex(columns, row, column)
            val tr = vertexIndex(columns, row, column + 1)
            val bl = vertexIndex(columns, row + 1, column)
            val br = vertexIndex(columns, row + 1, column + 1)

            val sTL = FaceGeometry.pack(sampleCoordinates[tl], sampleCoordinates[tl + 1])
            val sTR = FaceGeometry.pack(sampleCoordinates[tr], sampleCoordinates[tr + 1])
            val sBL = FaceGeometry.pack(sampleCoordinates[bl], sampleCoordinates[bl + 1])
            val sBR = FaceGeometry.pack(sampleCoordinates[br], sampleCoordinates[br + 1])

            val tUV = pointKey(columns, rows, row, column)
            val rUV = pointKey(columns, rows, row, column + 1)
            val bUV = pointKey(columns, rows, row + 1, column)
            val BUV = pointKey(columns, rows, row + 1, column + 1)

            if (!isTriangleValid(tUV, rUV, bUV, sTL, sTR, sBL, epsilon) ||
                !isTriangleValid(rUV, BUV, bUV, sTR, sBR, sBL, epsilon)
            ) return false
        }

        return true
    }

    /**
     * Tests the fully displaced position of one vertex, given its x slot.
     */
    private fun isInBounds(coordinates: FloatArray, displacements: FloatArray, vertex: Int): Boolean {
        val sampleX = coordinates[vertex] + displacements[vertex]
        val sampleY = coordinates[vertex + 1] + displacements[vertex + 1]
        return abs(sampleX) <= Float.MAX_VALUE &&
                abs(sampleY) <= Float.MAX_VALUE &&
                sampleX >= 0f && sampleX <= 1f &&
                sampleY >= 0f && sampleY <= 1f
    }

    /**
     * Without runs, every vertex in displacements is checked.
     */
    private fun allInBounds(
        coordinates: FloatArray,
        displacements: FloatArray,
        boundaryCellRuns: IntArray?,
    ): Boolean {
        if (boundaryCellRuns == null) {
            var vertex = 0
            while (vertex < displacements.size) {
                if (!isInBounds(coordinates, displacements, vertex)) return false
                vertex += 2
            }

            return true
        }

        // Runs are (start, length) pairs of vertex indices.
        var i = 0
        while (i < boundaryCellRuns.size) {
            val start = boundaryCellRuns[i]
            val end = start + boundaryCellRuns[i + 1]

            for (cell in start until end) {
                val vertex = 2 * cell
                if (!isInBounds(coordinates, displacements, vertex)) return false
            }

            i += 2
        }

        return true
    }

    /**
     * Applies the isGridValid test to only the cells queued by markBoundaryCells and stops at the
     * first failure; it expects markBoundaryCells to have run for the same columns and rows.
     */
    private fun checkSparseCells(
        columns: Int,
        rows: Int,
        sampleCoordinates: FloatArray,
        epsilon: Float,
        workspace: WarpWorkspace,
    ): Boolean {
        return workspace.forEachCell { row, column ->
            val tl = vertexIndex(columns, row, column)
            val tr = vertexIndex(columns, row, column + 1)
            val bl = vertexIndex(columns, row + 1, column)
            val br = vertexIndex(columns, row + 1, column + 1)

            val sTL = FaceGeometry.pack(sampleCoordinates[tl], sampleCoordinates[tl + 1])
            val sTR = FaceGeometry.pack(sampleCoordinates[tr], sampleCoordinates[tr + 1])
            val sBL = FaceGeometry.pack(sampleCoordinates[bl], sampleCoordinates[bl + 1])
            val sBR = FaceGeometry.pack(sampleCoordinates[br], sampleCoordinates[br + 1])

            val tUV = pointKey(columns, rows, row, column)
            val rUV = pointKey(columns, rows, row, column + 1)
            val bUV = pointKey(columns, rows, row + 1, column)
            val BUV = pointKey(columns, rows, row + 1, column + 1)

            isTriangleValid(tUV, rUV, bUV, sTL, sTR, sBL, epsilon) &&
                    isTriangleValid(rUV, BUV, bUV, sTR, sBR, sBL, epsilon)
        }
    }

    // Lowers the scale around every vertex whose displacement would leave the unit square.
    private fun clampDisplacements(columns: Int, rows: Int, coordinates: FloatArray, displacements: FloatArray, output: FloatArray) {
        // Per axis, the limit is the fraction of the displacement that reaches the nearer edge.
        // Example: x 0.9 with dx 0.2 gives (1 - 0.9) / 0.2 = 0.5, which the margin turns into
        // 0.49, splatted around that vertex.
        for (ci in output.indices) {
            val vertex = 2 * ci
            val coordinateX = coordinates[vertex]
            val coordinateY = coordinates[vertex + 1]
            val dx = displacements[vertex]
            val dy = displacements[vertex + 1]

            var factor = 1f
            if (dx < 0f) factor = minOf(factor, coordinateX / -dx)
            else if (dx > 0f) factor = minOf(factor, (1f - coordinateX) / dx)
            if (dy < 0f) factor = minOf(factor, coordinateY / -dy)
            else if (dy > 0f) factor = minOf(factor, (1f - coordinateY) / dy)

            // The negated comparison also sends a NaN factor into this branch; a negative factor
            // from a position already outside the square is clamped to 0.
            if (!(factor >= 1f)) {
                factor = (factor.coerceIn(0f, 1f) * stabilityFactor).coerceIn(0f, 1f)
                splatPixel(ci, columns, rows, factor, null, output)
            }
        }
    }

    /**
     * Eases from 0 to 1 with zero slope at both ends; 0.5 maps to 0.5 and 0.25 to 0.15625.
     */
    private fun smoothstep(factor: Float): Float {
        val t = factor.coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }

    // Applies the scale `center` at `index`, easing back to 1 towards the edge of the radius.
    private fun splatPixel(index: Int, columns: Int, rows: Int, center: Float, source: FloatArray?, target: FloatArray, visited: BooleanArray? = null,) {
        // Visits up to a 9 × 9 block around the vertex, clipped to the grid, and skips corners
        // beyond the radius.
        val row = index / columns
        val column = index % columns
        val reach = ceil(radius).toInt()
        val startRow = (row - reach).coerceAtLeast(0)
        val endRow = (row + reach).coerceAtMost(rows - 1)
        val startColumn = (column - reach).coerceAtLeast(0)
        val endColumn = (column + reach).coerceAtMost(columns - 1)

        for (affectedRow in startRow..endRow) {
            val dy = (affectedRow - row).toFloat()
            for (affectedColumn in startColumn..endColumn) {
                val dx = (affectedColumn - column).toFloat()
                val distance = sqrt(dx * dx + dy * dy)
                if (distance > radius) continue

                // Example: center 0.4 at distance 2 gives weight smoothstep(0.5) = 0.5 and value
                // 0.4 + 0.6 × 0.5 = 0.7.
                val weight = smoothstep(distance / radius)
                val value = center + (1f - center) * weight
                val neighborIndex = affectedRow * columns + affectedColumn
                // The value is multiplied by the source scale when one is given, and min keeps any
                // lower scale already in target.
                target[neighborIndex] = min(target[neighborIndex], value * (source?.get(neighborIndex) ?: 1f))
                // Every vertex in reach is marked, even where min left it unchanged.
                if (visited != null) visited[neighborIndex] = true
            }
        }
    }

    /**
     * Splats one center around each vertex in indices from start until end.
     */
    private fun splatIndices(indices: IntArray, start: Int, end: Int, columns: Int, rows: Int, center: Float, source: FloatArray?, target: FloatArray, visited: BooleanArray? = null) {
        for (i in start until end) splatPixel(indices[i], columns, rows, center, source, target, visited)
    }

    // Groups the marked vertices into 8-connected components; componentStarts holds each one's offset into componentIndices.
    private fun labelComponents(
        visited: BooleanArray,
        columns: Int,
        rows: Int,
        seen: BooleanArray,
        queue: IntArray,
        componentIndices: IntArray,
        componentStarts: IntArray,
    ): Int {
        // visited here is the mask of marked vertices; seen tracks which of them have been queued,
        // so each is queued at most once and queue can restart at 0 for every component.
        seen.fill(false)
        var componentCount = 0
        var outputCount = 0
        var head: Int

        for (start in visited.indices) {
            if (!visited[start] || seen[start]) continue
            componentStarts[componentCount] = outputCount
            queue[0] = start
            seen[start] = true
            var tail = 1
            head = 0

            while (head < tail) {
                val index = queue[head++]
                // Output follows dequeue order, so each component's vertices are contiguous in
                // componentIndices.
                componentIndices[outputCount++] = index
                val row = index / columns
                val column = index % columns

                for (deltaRow in -1..1) {
                    val neighborRow = row + deltaRow
                    if (neighborRow !in 0 until rows) continue
                    for (deltaColumn in -1..1) {
                        if (deltaRow == 0 && deltaColumn == 0) continue
                        val neighborColumn = column + deltaColumn
                        if (neighborColumn !in 0 until columns) continue
                        val neighborIndex = neighborRow * columns + neighborColumn
                        if (!visited[neighborIndex] || seen[neighborIndex]) continue
                        seen[neighborIndex] = true
                        queue[tail++] = neighborIndex
                    }
                }
            }

            componentCount++
        }

        // Closing offset, so component k spans componentStarts[k] until componentStarts[k + 1].
        // Example: on a 4-column grid, marks at 0, 1 and 9 give components [0, 1] and [9] with
        // starts 0, 2, 3.
        componentStarts[componentCount] = outputCount
        return componentCount
    }

    /**
     * Multiplies each vertex's x and y displacement by its scale in place and returns the same
     * array.
     */
    private fun scaleDisplacements(displacements: FloatArray, scales: FloatArray): FloatArray {
        for (ci in scales.indices) {
            val vertex = 2 * ci
            val scale = scales[ci]
            displacements[vertex] *= scale
            displacements[vertex + 1] *= scale
        }
        return displacements
    }

    /**
     * Bakes the scales into the displacements in place, then rechecks the whole grid for isValid.
     */
    private fun buildResult(
        displacements: FloatArray,
        scales: FloatArray,
        columns: Int,
        rows: Int,
        coordinates: FloatArray,
        epsilon: Float,
    ): StabilizedWarp {
        val scaled = scaleDisplacements(displacements, scales)
        val sampleCoordinates = FaceGeometry.lerpArrays(coordinates, scaled, 1f)
        val minimumScale = scales.minOrNull() ?: 1f
        return StabilizedWarp(scaled, minimumScale, sampleCoordinates, isGridValid(columns, rows, sampleCoordinates, epsilon))
    }

    // Binary search for the largest component scale that keeps every touched quad valid.
    private fun findMaxScale(
        componentIndices: IntArray,
        start: Int,
        end: Int,
        columns: Int,
        rows: Int,
        coordinates: FloatArray,
        displacements: FloatArray,
        initialScales: FloatArray,
        epsilon: Float,
        iterations: Int,
        workingScales: FloatArray,
        moved: BooleanArray,
    ): Float {
        // minimum is the largest center that passed so far and maximum the smallest that failed.
        // Each trial copies initialScales, splats center over the component multiplied by those
        // scales, and checks only cells with a splatted corner. After k iterations the result is
        // at most 1 - 1/2^k, and 0 when no trial passes or iterations is 0.
        var minimum = 0f
        var maximum = 1f

        repeat(iterations) {
            val center = (minimum + maximum) * .5f

            initialScales.copyInto(workingScales)
            moved.fill(false)
            splatIndices(componentIndices, start, end, columns, rows, center, initialScales, workingScales, moved)
            if (allCellsValid(columns, rows, coordinates, displacements, workingScales, moved, epsilon)) minimum = center else maximum = center
        }

        return minimum
    }

    // Binary search for a uniform scale of all displacements that keeps the grid valid.
    private fun searchScale(
        columns: Int,
        rows: Int,
        coordinates: FloatArray,
        displacements: FloatArray,
        epsilon: Float,
        iterations: Int,
    ): Float {
        // An all-zero field returns 1 without any grid check.
        var first = 0
        while (first < displacements.size && displacements[first] == 0f) first++
        if (first >= displacements.size) return 1f

        if (allQuadsValid(columns, rows, coordinates, displacements, 1f, epsilon)) return 1f

        var minimum = 0f
        var maximum = 1f

        // Same bisection as findMaxScale over one factor for the whole grid; returns 0 if no tried
        // factor passes.
        repeat(iterations) {
            val middle = (minimum + maximum) * .5f
            if (allQuadsValid(columns, rows, coordinates, displacements, middle, epsilon)) minimum = middle else maximum = middle
        }

        return minimum
    }

    /**
     * Checks only cells with at least one corner in moved, since scales elsewhere still equal
     * initialScales.
     */
    private fun allCellsValid(
        columns: Int,
        rows: Int,
        coordinates: FloatArray,
        displacements: FloatArray,
        scales: FloatArray, moved: BooleanArray,
        epsilon: Float,
    ): Boolean {
        for (row in 0 until rows - 1) for (column in 0 until columns - 1) {
            val tl = cellIndex(columns, row, column)
            val tr = cellIndex(columns, row, column + 1)
            val bl = cellIndex(columns, row + 1, column)
            val br = cellIndex(columns, row + 1, column + 1)

            if ((moved[tl] || moved[tr] || moved[bl] || moved[br]) &&
                !isQuadValid(coordinates, displacements, scales, tl, tr, bl, br, epsilon)) return false
        }

        return true
    }

    /**
     * Clears moved, then rechecks every cell with the current scales and marks only the three
     * vertices of each failing triangle. A cell with one bad half therefore marks three corners,
     * not four. Returns whether any triangle failed.
     */
    private fun markInvalidCells(
        columns: Int,
        rows: Int,
        coordinates: FloatArray,
        displacements: FloatArray,
        scales: FloatArray,
        epsilon: Float,
        moved: BooleanArray,
    ): Boolean {
        moved.fill(false)
        var found = false

        for (row in 0 until rows - 1) for (column in 0 until columns - 1) {
            val tl = cellIndex(columns, row, column)
            val tr = cellIndex(columns, row, column + 1)
            val bl = cellIndex(columns, row + 1, column)
            val br = cellIndex(columns, row + 1, column + 1)

            val i0 = vertexIndex(columns, row, column)
            val i1 = vertexIndex(columns, row, column + 1)
            val i2 = vertexIndex(columns, row + 1, column)
            val i3 = vertexIndex(columns, row + 1, column + 1)

            val p0 = warpPoint(coordinates, displacements, i0, scales[tl])
            val p1 = warpPoint(coordinates, displacements, i1, scales[tr])
            val p2 = warpPoint(coordinates, displacements, i2, scales[bl])
            val p3 = warpPoint(coordinates, displacements, i3, scales[br])

            val topLeftValid = isInUnitSquare(p0) && isInUnitSquare(p1) && isInUnitSquare(p2) &&
                    isInsideTriangle(coordinates, i0, i1, i2, p0, p1, p2, epsilon)
            val bottomRightValid = isInUnitSquare(p1) && isInUnitSquare(p3) && isInUnitSquare(p2) &&
                    isInsideTriangle(coordinates, i1, i3, i2, p1, p3, p2, epsilon)

            if (!topLeftValid) {
                moved[tl] = true
                moved[tr] = true
                moved[bl] = true
                found = true
            }

            if (!bottomRightValid) {
                moved[tr] = true
                moved[br] = true
                moved[bl] = true
                found = true
            }
        }

        return found
    }
}
