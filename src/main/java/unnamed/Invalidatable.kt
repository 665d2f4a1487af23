package unnamed

/** Something that can be asked to redraw itself. */
fun interface Invalidatable {
    fun invalidate()
}
