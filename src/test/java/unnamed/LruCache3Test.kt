/*
 * Checks that LruCache3 with room for two entries evicts the least recently used one when a third
 * is inserted.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LruCache3Test {

    @Test
    fun evictsTheLeastRecentlyUsedEntryAndLoadsNothingUnasked() {
        val cache = LruCache3<String, Int>(maxSize = 2)
        cache["a"] = 1
        cache["b"] = 2
        assertEquals(1, cache["a"])   // a read makes "b" the oldest
        // This third entry goes over maxSize 2, so "b" is evicted and "a" stays.
        cache["c"] = 3

        assertEquals(2, cache.size)
        assertFalse(cache.containsKey("b"))
        assertTrue(cache.containsKey("a") && cache.containsKey("c"))
        // remove returns the removed value, 3, and leaves only "a".
        assertEquals(3, cache.remove("c"))
        assertEquals(setOf("a"), cache.keys)
    }
}
