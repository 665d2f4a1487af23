package unnamed

/** A slider's drag start or end. */
typealias SliderScopeEvent = (sliderState: SliderScope) -> Unit
