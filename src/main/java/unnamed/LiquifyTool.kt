package unnamed

import androidx.compose.ui.graphics.drawscope.DrawScope
import com.ralbenex.newphotofix.controller.liquify.LiquifyController2

/**
 * One brush of the liquify screen. It gets the pointer in screen coordinates and changes the
 * mesh (or the freeze mask) of the controller; [radius] is the brush radius on screen.
 */
interface LiquifyTool {
    var radius: Float

    /** The pointer went down at (x, y). */
    fun onPress(x: Float, y: Float, controller: LiquifyController2)

    /** The pointer moved to (x, y). */
    fun onDrag(x: Float, y: Float, controller: LiquifyController2)

    /** The pointer went up at (x, y). */
    fun onRelease(x: Float, y: Float, controller: LiquifyController2)

    /** The pointer rests at (x, y) without changing anything. */
    fun onHover(x: Float, y: Float, controller: LiquifyController2) {}

    /** The stroke is over and its result is kept. */
    fun onFinish(controller: LiquifyController2) {
        controller.pushCurrentState()
    }

    /** The controller's mesh changed under the brush (undo, redo, new matrix). */
    fun onUpdate(controller: LiquifyController2) {
        controller.notifyChanged()
    }

    /** Puts the brush back to its idle look, e.g. after its size changed. */
    fun reset()

    /** Stops the brush: nothing is drawn or changed until the next press. */
    fun deactivate()

    /** Drops the brush position, e.g. while its size is being changed. */
    fun clear() = deactivate()

    /** Draws the brush outline over the image, in screen coordinates. */
    fun draw(scope: DrawScope, controller: LiquifyController2)
}
