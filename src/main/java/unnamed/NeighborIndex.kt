/*
 * Builds and reads a compact map from grid vertices to the curve points near each one, stored as
 * an offsets array plus one flat indices array. A vertex's points sit in indices from startOf to
 * endOf of that vertex. buildRadiusIndex makes two passes with the same vertex ranges and distance
 * test: the first counts hits per vertex, a prefix sum turns the counts into offsets, and the
 * second writes point indices into their slots. identity puts every point under cell 0.
 */
package unnamed

import kotlin.math.ceil
import kotlin.math.floor

class NeighborIndex(
  val offsets: IntArray,
  val indices: IntArray
) {
  inline fun startOf(cell: Int): Int = offsets[cell]
  /**
   * Reads cell + 1, so valid cells run from 0 to offsets.size - 2.
   */
  inline fun endOf(cell: Int): Int = offsets[cell + 1]
  inline fun indexAt(i: Int): Int = indices[i]

  companion object {
    fun identity(pointCount: Int): NeighborIndex {
      val offsets = intArrayOf(0, pointCount)
      val indices = IntArray(pointCount) { it }
      return NeighborIndex(offsets, indices)
    }

    // For every grid vertex, lists the curve points lying within the radius,
    // stored as offsets into a flat index array.
    fun buildRadiusIndex(
      basePoints: FloatArray,
      cols: Int,
      rows: Int,
      width: Int,
      height: Int,
      curveBuffer: CurvePointBuffer,
      scaleParams: ScaleParams
    ): NeighborIndex {
      // Each row has cols + 1 vertices, stored as x, y pairs row by row.
      val stride = cols + 1
      val baseCount = (rows + 1) * stride
      if (basePoints.size != baseCount * 2) {
        Preconditions.fail("base vertex count does not match grid")
      }
      val cellSizeX = width.toFloat() / cols
      val cellSizeY = height.toFloat() / rows
      val maxRadius = scaleParams.maxExtent
      val maxRadiusSquared = scaleParams.maxExtentSquared
      val curveCount = curveBuffer.count
      val curveXs = curveBuffer.xs
      val curveYs = curveBuffer.ys
      val startCols = IntArray(curveCount)
      val endCols = IntArray(curveCount)
      val startRows = IntArray(curveCount)
      val endRows = IntArray(curveCount)
      val counts = IntArray(baseCount)
      for (i in 0 until curveCount) {
        val px = curveXs[i]
        val py = curveYs[i]
        // Candidate columns come from the nominal cell width and are clamped to vertex columns
        // 0..cols; for example, width 10, x 25 and radius 8 give columns 1 to 4.
        val startCol = floor((px - maxRadius) / cellSizeX).toInt().coerceIn(0, cols)
        val endCol = ceil((px + maxRadius) / cellSizeX).toInt().coerceIn(0, cols)
        val startRow = floor((py - maxRadius) / cellSizeY).toInt().coerceIn(0, rows)
        val endRow = ceil((py + maxRadius) / cellSizeY).toInt().coerceIn(0, rows)
        // Saved so the fill pass visits exactly the vertices counted here, which makes each slot
        // fill to its count.
        startCols[i] = startCol
        endCols[i] = endCol
        startRows[i] = startRow
        endRows[i] = endRow
        forEachInRadius(
          basePoints,
          stride,
          startCol,
          endCol,
          startRow,
          endRow,
          px,
          py,
          maxRadiusSquared
        ) { idx ->
          counts[idx] += 1
        }
      }
      val offsets = IntArray(baseCount + 1)
      for (idx in 0 until baseCount) {
        // Example: counts 2, 0, 3 give offsets 0, 2, 2, 5.
        offsets[idx + 1] = offsets[idx] + counts[idx]
      }
      // Next write position per vertex, starting at each slot's start.
      val cursor = offsets.copyOf(baseCount)
      val indices = IntArray(offsets[baseCount])
      // Points are taken in rising order, so each vertex's list is sorted by point index.
      for (i in 0 until curveCount) {
        val px = curveXs[i]
        val py = curveYs[i]
        val startCol = startCols[i]
        val endCol = endCols[i]
        val startRow = startRows[i]
        val endRow = endRows[i]
        forEachInRadius(
          basePoints,
          stride,
          startCol,
          endCol,
          startRow,
          endRow,
          px,
          py,
          maxRadiusSquared
        ) { idx ->
          indices[cursor[idx]] = i
          cursor[idx] += 1
        }
      }
      return NeighborIndex(offsets, indices)
    }

    inline fun forEachInRadius(
      basePoints: FloatArray,
      stride: Int,
      startCol: Int,
      endCol: Int,
      startRow: Int,
      endRow: Int,
      x: Float,
      y: Float,
      maxRadiusSquared: Float,
      block: (Int) -> Unit
    ) {
      for (row in startRow..endRow) {
        val rowBase = row * stride
        for (col in startCol..endCol) {
          val idx = rowBase + col
          val base = idx * 2
          val dx = basePoints[base] - x
          val dy = basePoints[base + 1] - y
          // The box only narrows the candidates; this test uses the real vertex coordinates and
          // keeps points lying exactly on the radius.
          if (dx * dx + dy * dy <= maxRadiusSquared) {
            block(idx)
          }
        }
      }
    }
  }
}
