package unnamed

/**
 * The two sliders a brush item follows while bound ([ItemModel.bind]): the one that sets its
 * position along its range and the one that sets its offset.
 */
interface ToolSettings {
    fun positionInput(): SliderScope

    fun offsetInput(): SliderScope

    /** The range the position slider moves in. */
    fun valueRange(): ClosedFloatingPointRange<Float> = positionInput().getValueRange()
}
