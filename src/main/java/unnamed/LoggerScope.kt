package unnamed

/**
 * Runs [block] (log calls) only while logging is enabled, with the log frame's stack offset and
 * count as they were on entry, and puts back the values the block replaced unless someone else
 * changed them meanwhile - the same steps OptimizationScene.saveResult writes out in full.
 */
inline fun logger(block: () -> Unit) {
    val state = Logger3.getState()
    if (!state.isEnabled()) return
    val offset = state.getStackOffset()
    val count = state.getStackCount()
    var savedOffset: Int
    var savedCount: Int
    synchronized(state) {
        savedOffset = state.getStackOffset()
        savedCount = state.getStackCount()
    }
    state.setStackOffset(offset)
    state.setStackCount(count)
    try {
        block()
    } finally {
        synchronized(state) {
            if (state.getStackOffset() == offset && state.getStackCount() == count) {
                state.setStackOffset(savedOffset)
                state.setStackCount(savedCount)
            }
        }
    }
}
