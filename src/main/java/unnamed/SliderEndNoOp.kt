package unnamed

/**
 * A stateless shared default for onEnd that ignores the slider state.
 */
object SliderEndNoOp : (SliderState4) -> Unit {
    override fun invoke(sliderState: SliderState4) {
    }
}
