/*
 * Checks that SelectionState2 with IntensityLimit.Unlimited keeps index 0 selected after index 2
 * is also selected.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class SelectionState2Test {

    @Test
    fun unlimitedSelectionKeepsEarlierSelections() {
        val state = SelectionState2(3, IntensityLimit.Unlimited)
        state.select(0, true) {}
        state.select(2, true) {}

        assertEquals(listOf(true, false, true), state.flags.toList())
    }
}
