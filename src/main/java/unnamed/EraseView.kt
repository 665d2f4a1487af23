package unnamed

/**
 * The line-erase panel as its undo steps see it: the brush-size slider that a step sets back, and
 * the busy state that each step clears when it is done.
 */
interface EraseView {
    val brushSizer: SliderScope

    fun setBusy(busy: Boolean)
}
