package unnamed

/** Hears the result of a colour picker dialog: the confirmed RGBA colour, or a cancel. */
interface ColorResultListener {
    /** The dialog was cancelled: drop whatever was waiting for a colour. */
    fun clear()

    fun onColor(color: Int)
}
