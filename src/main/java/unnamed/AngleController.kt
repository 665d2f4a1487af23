package unnamed

/**
 * Hears an AngleStepSliderState: each new angle it settles on, and the start of the first and the
 * end of the last of its overlapping gestures.
 */
interface AngleController {
    fun onAngleChanged(angle: Float)
    fun onGestureStart()
    fun onGestureEnd()
}
