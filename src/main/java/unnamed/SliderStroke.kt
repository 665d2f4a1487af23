package unnamed

/**
 * A slider's change handed to a panel's store: its phase ([getIndex]: 1 while the value moves, 0
 * once the change is finished, 2 when the drag stops), which slider it is ([getStrokeState]) and
 * the slider's state, which holds the value ([getCurve]).
 */
interface SliderStroke : ItemModel2 {
    fun getIndex(): Int

    fun getStrokeState(): Int

    fun getCurve(): PainterSliderState
}
