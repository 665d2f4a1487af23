/*
 * Keeps a fixed number of points in arrival order and overwrites the oldest one when full. head
 * indexes the oldest point and tail the next slot to write. One spare array slot lets head == tail
 * mean empty, while full means tail sits one slot behind head. Every write goes through
 * nextTailIndex, and forEachPoint, contains and poll walk from head towards tail.
 */
package unnamed

import android.graphics.PointF
import androidx.annotation.Size

class PointRingBuffer(
    @Size(min = 1) capacity: Int
) {

    val capacity = capacity

    public var head = 0
        private set

    public var tail = 0
        private set

    /**
     * There are capacity + 1 slots, and one always stays unused so that full and empty can be told
     * apart.
     */
    val points = arrayOfNulls<PointF>(capacity + 1)

    public fun addXY(x: Float, y: Float) {
        val index = nextTailIndex()

        // Reuses the PointF already in the slot instead of allocating one, so a point that add
        // stored there is changed in place.
        points[index]?.apply {
            set(x, y)
        } ?: run {
            points[index] = PointF(x, y)
        }
    }

    public fun add(point: PointF) {
        points[nextTailIndex()] = point
    }

    fun nextTailIndex(): Int {
        // When full, the oldest point is dropped
        if (isFull()) head = (head + 1) % (capacity + 1)

        val index = tail
        tail = (index + 1) % (capacity + 1)

        return index
    }

    val isEmpty: Boolean
        get() = head == tail

    public fun clear() {
        head = 0
        tail = 0
    }

    /**
     * With capacity 3 (4 slots), head 0 and tail 3 give (0 - 3 + 4) % 4 = 1, so the buffer is
     * full.
     */
    public fun isFull(): Boolean = ((head - tail + capacity + 1) % (capacity + 1)) == 1

    public inline fun forEachPoint(block: PointF.() -> kotlin.Unit) {
        if (isEmpty) return

        var index = head

        while (index != tail) {
            block(points[index]!!)

            ++index
            index %= (capacity + 1)
        }
    }

    fun contains(element: PointF?) = when {
        (element == null || isEmpty) -> false
        else -> {
            if (isEmpty)
                false
            else {
                var found = false
                var index = head

                while (index != tail) {
                    // == calls equals rather than checking identity, and the scan continues after
                    // a match.
                    if (points[index] == element) found = true
                    ++index
                    index %= (capacity + 1)
                }

                found
            }
        }
    }

    /**
     * Throws NoSuchElementException when empty. Otherwise it removes the oldest point.
     */
    fun poll(): PointF {
        if (isEmpty) throw NoSuchElementException()

        val point = points[head]
        head = (head + 1) % (capacity + 1)

        return point ?: throw NoSuchElementException()
    }
}
