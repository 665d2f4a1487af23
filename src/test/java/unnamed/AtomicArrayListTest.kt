/*
 * Checks that AtomicArrayList's size stays right when elements are removed through removeIf, a
 * subList view and an iterator.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AtomicArrayListTest {

    @Test
    fun sizeFollowsRemovalsThroughIteratorsAndViews() {
        val list = AtomicArrayList<Int>()
        list.addAll(listOf(1, 2, 3, 4, 5))

        list.removeIf { it == 2 }
        // After removeIf leaves [1, 3, 4, 5], clearing the first two entries drops 1 and 3.
        list.subList(0, 2).clear()

        assertEquals(listOf(4, 5), list.toList())
        assertEquals(2, list.size)
        list.iterator().apply { next(); remove(); next(); remove() }
        assertTrue(list.isEmpty())
    }
}
