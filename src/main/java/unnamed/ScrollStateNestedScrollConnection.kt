/*
 * Lets horizontal drags move a `ScrollState` around a resting position `limit`, and only the x
 * axis is ever consumed. Before the child scrolls, `onPreScroll` spends the delta pulling the
 * state back toward `limit` without passing it. Leftover delta after the child sets a direction
 * flag, and from then on the state moves at a quarter of the drag. `onPostFling` animates back to
 * `limit` and clears both flags.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

class ScrollStateNestedScrollConnection(
    private val limit: Int,
    private val scrollState: ScrollState
) : NestedScrollConnection {

    /**
     * These are set by leftover scroll in `onPostScroll` and cleared when the opposite drag finds
     * nothing to pull back, or after a fling.
     */
    private var overscrollStart = false
    private var overscrollEnd = false

    private val overscrollFactor = 0.25f

    // Scrolls the state towards the limit without passing it and returns the consumed delta.
    private fun consumeScrollDelta(scrollDelta: Float): Float {
        if (scrollDelta == 0f) return 0f
        return when {
            scrollDelta > 0 -> {
                if (scrollState.value <= limit) return 0f
                // For example, with limit 100, value 130 and delta +50, this dispatches -30, which
                // brings the value to 100 and reports 30 consumed.
                val overScroll = scrollDelta.coerceAtMost((scrollState.value - limit).toFloat())
                -scrollState.dispatchRawDelta(-overScroll)
            }
            else -> {
                if (scrollState.value >= limit) return 0f
                val overScroll = (-scrollDelta).coerceAtMost((limit - scrollState.value).toFloat())
                -scrollState.dispatchRawDelta(overScroll)
            }
        }
    }

    private fun consumeScrollOffset(scrollOffset: Offset): Offset {
        return Offset(
            x = consumeScrollDelta(scrollOffset.x),
            y = 0f
        )
    }

    private fun overscrollDelta(scrollDelta: Float): Float {
        // For example, a delta of -40 dispatches +10 to the state and reports -10 consumed, not
        // the full -40.
        return -scrollState.dispatchRawDelta(-scrollDelta * overscrollFactor)
    }

    private fun overscrollOffset(scrollOffset: Offset): Offset {
        return Offset(
            x = overscrollDelta(scrollOffset.x),
            y = 0f
        )
    }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        val superConsumed = super.onPostFling(consumed, available)

        // This suspends until the animation reaches `limit`, so the flags are cleared only
        // afterwards.
        scrollState.animateScrollTo(limit)

        overscrollStart = false
        overscrollEnd = false

        // The default `onPostFling` returns zero, so this claims all horizontal velocity and no
        // vertical velocity.
        return available.copy(y = superConsumed.y)
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset {
        // Scrolls with the SideEffect source are ignored entirely.
        if (source == NestedScrollSource.SideEffect) {
            return Offset.Zero
        }
        when {
            available.x < 0 -> overscrollStart = true
            available.x > 0 -> overscrollEnd = true
        }
        if (!overscrollStart && !overscrollEnd) {
            return Offset.Zero
        }

        return overscrollOffset(available)
    }

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        if (source == NestedScrollSource.SideEffect) {
            return Offset.Zero
        }
        when {
            available.x < 0 -> {
                // While overscroll toward the start is active, further drags that way keep moving
                // the state at the reduced rate instead of pulling it back.
                if (overscrollStart) return overscrollOffset(available)
                val consumed = consumeScrollOffset(available)
                // When nothing could be pulled back toward `limit`, the end-side overscroll state
                // is dropped.
                if (consumed.copy().x == 0f) overscrollEnd = false
                return consumed
            }
            available.x > 0 -> {
                if (overscrollEnd) return overscrollOffset(available)
                val consumed = consumeScrollOffset(available)
                if (consumed.copy().x == 0f) overscrollStart = false
                return consumed
            }
            else -> return super.onPreScroll(available, source)
        }
    }
}
