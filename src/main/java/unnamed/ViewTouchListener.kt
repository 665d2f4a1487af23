package unnamed

/** Told the over-scroll offset of a [ViewWrapper] while it moves, with the current state. */
fun interface ViewTouchListener {
    fun onOffsetChanged(wrapper: ViewWrapper<*>?, state: Int, offset: Float)
}
