package unnamed

/** Hears a colour control: the start and end of a drag on it, and each colour it picks. */
interface ColorListener2 {
    fun onStartTrackingTouch(seekBar: Any?)

    fun onStartTrackingTouch() = onStartTrackingTouch(null)

    fun onStopTrackingTouch(seekBar: Any?)

    fun onColorChanged(source: Any?, color: Int, fromUser: Boolean)

    companion object {
        /** Opens one drag on listener; the control itself is not passed on. */
        @JvmStatic
        fun startTracking(listener: ColorListener2) = listener.onStartTrackingTouch(null)

        /** Closes the drag that startTracking opened. */
        @JvmStatic
        fun stopTracking(listener: ColorListener2) = listener.onStopTrackingTouch(null)
    }
}
