package unnamed

/** A slider's value change: the slider, the new value and whether the user moved it. */
typealias SliderEvent = (sliderState: SliderScope, value: Float, fromUser: Boolean) -> Unit
