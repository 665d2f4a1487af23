package unnamed

import android.graphics.Canvas
import android.graphics.Matrix

/**
 * A hosted session whose edits go to an undo/redo history (its [painter] tells whether each way
 * is open): the panel asks it to step the history and to draw its edit over the image.
 */
interface StateHistoryOwner : BaseSession {

    /** The history's undo (enabled) and redo (visible) flags. */
    val painter: ToggleStateSource

    /** Called after the shown state changed; sessions redraw their host. */
    fun onRefresh() {}

    /** Steps the history forward (redo). */
    suspend fun processAsync()

    /** Steps the history back (undo). */
    suspend fun runProcessorStep()

    /** Draws the image through matrix with the session's edit over it. */
    fun drawContent(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?)

    override fun draw(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?): Boolean {
        drawContent(canvas, matrix, wrapper)
        return wrapper != null
    }

    /** True while an edit is being applied. */
    fun isBusy(): Boolean

    /** Frees what the session holds when the panel lets it go. */
    fun onRelease()
}
