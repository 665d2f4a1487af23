/*
 * Keeps a list of Offset points ordered by ascending x, and passes each incoming point through the
 * constructor's transform, which is the identity by default. The setters rebuild the list sorted,
 * with repeated x values dropped. addPoint inserts at the sorted position. The two move methods
 * change a point only inside the span that getNeighborBounds takes from its neighbours, with
 * caller-given limits at either end.
 */
package unnamed

import androidx.collection.MutableObjectList
import androidx.collection.ObjectList
import androidx.compose.ui.geometry.Offset

class OffsetPointList(private val transform: ((Offset) -> Offset) = { it }) {
    private val points = MutableObjectList<Offset>()
    
    // Compares x only, so points with equal x compare equal whatever their y.
    class XComparator : java.util.Comparator<Offset> {
        override fun compare(p0: Offset, p1: Offset): Int {
            return kotlin.comparisons.compareValues(p0.x, p1.x)
        }
    }
    
    fun getPoints(): ObjectList<Offset> = points
    val size: Int get() = points.size
    val indices: IntRange get() = 0 until points.size
    val first: Offset get() = points.first()
    val last: Offset get() = points.last()
    operator fun get(index: Int): Offset = points[index]
    fun isEmpty(): Boolean = points.isEmpty()
    fun isNotEmpty(): Boolean = points.isNotEmpty()

    // The sort is stable and distinctBy keeps the first match. So with the identity transform,
    // (2,5),(1,0),(2,9) becomes (1,0),(2,5).
    fun setPointsFromSequence(sequence: Sequence<Offset>) {
        points.clear()
        sequence
            .map(transform)
            .sortedWith(XComparator())
            .distinctBy { it.x }
            .forEach { points.add(it) }
    }

    fun setPoints(pointsList: List<Offset>) {
        setPointsFromSequence(pointsList.asSequence())
    }

    // Returns the insert index. If that x already exists it returns -1 and stores nothing. For
    // example, with xs 1,3,5 it returns 2 for x=4 and 3 for x=6.
    fun addPoint(sourcePoint: Offset): Int {
        val offset = transform(sourcePoint)
        var insertIndex = 0
        var found = false
        for (index in points.indices) {
            val px = points[index].x
            when {
                px == offset.x -> return -1
                px > offset.x -> {
                    insertIndex = index
                    found = true
                    break
                }
            }
            insertIndex++
        }
        if (!found) {
            insertIndex = points.size
        }
        points.add(insertIndex, offset)
        return insertIndex
    }

    // Interior points keep at least minStep from each neighbour, while end points may reach minX
    // or maxX. For example, neighbours at 10 and 20 with minStep 2 clamp x to 12..18. y is taken
    // without clamping.
    fun movePoint(index: Int, dragged: Offset, minX: Float, maxX: Float, minStep: Float): Boolean {
        if (index !in indices) return false
        val neighbors = getNeighborBounds(index, minX, maxX)
        val min = if (index > 0) {
            neighbors.min + minStep
        } else {
            neighbors.min
        }
        val max = if (index < points.size - 1) {
            neighbors.max - minStep
        } else {
            neighbors.max
        }
        // For example, neighbours at 10 and 13 with minStep 2 give the range 12..11, so the point
        // does not move.
        if (min >= max) return false
        val x = dragged.x.coerceIn(min, max)
        val newX = x
        val newY = dragged.y
        val newPoint = Offset(newX, newY)
        val newPointTransformed = transform(newPoint)
        points[index] = newPointTransformed
        return true
    }

    // Unlike movePoint, x is not clamped and no minStep gap is kept. An x outside the inclusive
    // neighbour span leaves the point as it was and returns false.
    fun movePointIfValid(index: Int, newPosition: Offset, minX: Float, maxX: Float): Boolean {
        if (index !in indices) return false

        val bounds = getNeighborBounds(index, minX, maxX)
        val x = newPosition.x

        if (x in bounds.min..bounds.max) {
            val newOffsetX = newPosition.x
            val newOffsetY = newPosition.y
            val newOffset = Offset(newOffsetX, newOffsetY)
            val newTransformed = transform(newOffset)
            points[index] = newTransformed
            return true
        }
        return false
    }

    fun removePoint(index: Int) {
        if (index !in indices) return
        points.removeAt(index)
    }

    fun clear() {
        points.clear()
    }

    fun sortAndDedupe() {
        if (points.isEmpty()) return
        val list = sequence { points.forEach { yield(it) } }
            .map(transform)
            .sortedWith(XComparator())
            .distinctBy { it.getXValue() }
            .toList()
        points.clear()
        points.addAll(list)
    }

    // A missing neighbour is replaced by the fallback, so a lone point gets
    // fallbackMin..fallbackMax. The two booleans tell whether index is the first or the last
    // point.
    fun getNeighborBounds(index: Int, fallbackMin: Float, fallbackMax: Float): NeighborBounds {
        val left = if (index > 0) points[index - 1].x else fallbackMin
        val right = if (index < points.size - 1) points[index + 1].x else fallbackMax
        return NeighborBounds(
            left,
            right,
            index == 0,
            index == points.size - 1
        )
    }

    companion object {
        private fun Offset.getXValue(): Float = x
    }
}
