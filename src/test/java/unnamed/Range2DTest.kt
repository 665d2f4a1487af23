/*
 * Checks that Range2D's scaleX and scaleY add an offset to a position and keep the result within
 * the start and end bounds.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class Range2DTest {

    @Test
    fun movesAnOffsetWithinTheBoundsSetByStartAndEnd() {
        val range = Range2D()
        range.xStart = 0f
        range.xEnd = 10f
        range.yStart = 0f
        range.yEnd = 20f

        assertEquals(7f, range.scaleX(12f, -5f), 0f)
        // Here 15 + 8 = 23 is past yEnd and comes back as 20. In the line above, 12 - 5 = 7 lies
        // inside 0..10 and is returned unchanged.
        assertEquals(20f, range.scaleY(15f, 8f), 0f)
    }
}
