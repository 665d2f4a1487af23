package unnamed

/**
 * The host of a [FocusState2]: the focus tool, which hands each call on to its presenter
 * (SliderFocusHelper). The state reports through it when a mode's slider state is first made, when
 * a focus type is chosen, when the eraser is tapped and when auto/manual focus is switched.
 */
interface FocusCallback {
    /** The slider state of [index] (a focus type) was made; its listeners drive that type. */
    fun initSliderState(state: FocusState2, index: Int, sliderState: AdjustSliderState2)

    /** A focus type was chosen in the item row; choosing the current one again toggles it. */
    fun setSliderType(state: FocusState2, type: Int)

    /** The eraser button: switches the brush between painting (0) and erasing (5). */
    fun onTapToggle(state: FocusState2)

    /** Auto (true) or manual focus was chosen; [instant] renders the result first. */
    fun onSliderEnabled(state: FocusState2, enabled: Boolean, instant: Boolean)

    /** Whether the host can take the state's calls yet. */
    fun isHostReady(): Boolean = true
}
