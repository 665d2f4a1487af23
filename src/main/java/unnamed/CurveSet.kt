/*
 * Holds four tone-curve drag controllers, of types 1, 2, 4 and 8, which all share one
 * PointerStateHolder, and tracks which type is selected. Construction marks curve 1 as dragging
 * and sets its selected index to 0. setSelectedCurve then moves the dragging flag from the old
 * controller to the new one.
 */
package unnamed

class CurveSet(val config: PointerStateHolder = PointerStateHolder()) {
    private var selectedCurve = 1

    val curveOne = createCurve(1)

    val curveTwo = createCurve(2)

    val curveFour = createCurve(4)

    val curveEight = createCurve(8)

    /**
     * This runs after the four curve properties above, because Kotlin runs initializers and init
     * blocks in declaration order. If it were placed before them, it would read curves that do not
     * exist yet.
     */
    init {
        val selected = getCurveByType(selectedCurve)
        selected.dragging = true
        selected.selectedIndex = 0
    }

    /**
     * The same number becomes both the controller's type and the argument to its theme, so
     * getCurveByType finds the controller under that number.
     */
    fun createCurve(gamma: Int): PageIndicatorDragController {
        return PageIndicatorDragController(
            type = gamma,
            style = ToneCurveTheme.create(gamma),
            pointerStateHolder = this.config
        )
    }

    fun forEachCurve(action: (PageIndicatorDragController) -> Unit) {
        action(this.curveOne)
        action(this.curveTwo)
        action(this.curveFour)
        action(this.curveEight)
    }

    fun getSelectedCurve(): Int {
        return selectedCurve
    }

    fun getCurveByType(type: Int): PageIndicatorDragController {
        return when (type) {
            1 -> curveOne
            2 -> curveTwo
            4 -> curveFour
            8 -> curveEight
            // does not return for an unknown type
            else -> Preconditions3.fail("Invalid curve type: $type")
        }
    }

    /**
     * Passing the type that is already selected does nothing. For example, with 1 selected,
     * calling with 4 clears curveOne.dragging, stores 4, and sets curveFour.dragging.
     */
    fun setSelectedCurve(curveType: Int) {
        val currentCurve = this.selectedCurve
        if (currentCurve != curveType) {
            val currentControllerByType = this.getCurveByType(currentCurve)
            currentControllerByType.dragging = false

            this.selectedCurve = curveType

            val newControllerByType = this.getCurveByType(curveType)
            newControllerByType.dragging = true
        }
    }
}
