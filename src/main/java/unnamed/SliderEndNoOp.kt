/*
 * No-op drag-end callback, the default onEnd for HorizontalTextSliderWithLabel.
 */
package unnamed

object SliderEndNoOp : (SliderScope) -> Unit {
    override fun invoke(sliderState: SliderScope) {
    }
}
