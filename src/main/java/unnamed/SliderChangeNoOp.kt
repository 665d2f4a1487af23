package unnamed

/**
 * A stateless shared default for onValueChange that ignores every argument.
 */
object SliderChangeNoOp : (SliderState4, Float, Boolean) -> Unit {
    override fun invoke(sliderState: SliderState4, value: Float, fromUser: Boolean) {
    }
}
