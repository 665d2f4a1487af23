package unnamed

/** A [SliderListener] that hands each event to its lambda; a null lambda ignores the event. */
class DefaultSeekBarListener(
    private val onSeekChange: (RangeSliderIcon.(Float, isDragging: Boolean) -> Unit)?,
    private val onSeekStart: (RangeSliderIcon.() -> Unit)?,
    private val onSeekEnd: (RangeSliderIcon.() -> Unit)?
) : SliderListener {
    override fun onValueChanged(event: RangeSliderIcon, value: Float, fromUser: Boolean) {
        onSeekChange?.invoke(event, value, fromUser)
    }

    override fun onStart(event: RangeSliderIcon) {
        onSeekStart?.invoke(event)
    }

    override fun onEnd(event: RangeSliderIcon) {
        onSeekEnd?.invoke(event)
    }
}
