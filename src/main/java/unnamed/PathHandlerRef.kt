/*
 * Function object that hands each Path it receives to the controller's handle method.
 */
package unnamed

import android.graphics.Path

class PathHandlerRef(private val beautifyMaskController: BeautifyMaskController) :
    (Path) -> Unit {

    fun onPath(path: Path) {
        beautifyMaskController.handle(path)
    }

    override fun invoke(p1: Path) {
        onPath(p1)
    }
}
