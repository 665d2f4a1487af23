/*
 * Function object that passes two nullable EraserLayer values, in the same order, to the
 * controller's onChange.
 */
package unnamed

class OnChangeRef(private val beautifyMaskController: BeautifyMaskController) :
    (EraserLayer?, EraserLayer?) -> Unit {

    fun onChange3(first: EraserLayer?, second: EraserLayer?) {
        beautifyMaskController.onChange(first, second)
    }

    override fun invoke(p1: EraserLayer?, p2: EraserLayer?) {
        onChange3(p1, p2)
    }
}
