/*
 * No-op drag-start callback, the default onStart for HorizontalTextSliderWithLabel.
 */
package unnamed

object SliderStartNoOp : (SliderScope) -> Unit {
    override fun invoke(
        sliderState: SliderScope,
    ) {
    }
}
