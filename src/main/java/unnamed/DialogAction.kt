package unnamed

/** A dialog reduced to the one thing its holder does with it: show it. */
fun interface DialogAction {
    fun show()
}
