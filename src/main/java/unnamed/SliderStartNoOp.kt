package unnamed

/**
 * A stateless shared default for onStart that ignores the slider state.
 */
object SliderStartNoOp : (SliderState4) -> Unit {
    override fun invoke(
        sliderState: SliderState4,
    ) {
    }
}
