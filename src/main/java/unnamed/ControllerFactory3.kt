package unnamed

import com.ralbenex.puzzle.controller.BaseController

/** Makes the puzzle controller for a navigation type. */
interface ControllerFactory3 {
    fun create(type: Int): BaseController
}
