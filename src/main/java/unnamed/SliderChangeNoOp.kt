/*
 * No-op value-change callback, the default for HorizontalTextSliderWithLabel's onValueChange.
 */
package unnamed

object SliderChangeNoOp : (SliderScope, Float, Boolean) -> Unit {
    override fun invoke(sliderState: SliderScope, value: Float, fromUser: Boolean) {
    }
}
