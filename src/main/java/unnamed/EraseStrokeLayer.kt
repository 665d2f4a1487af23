package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent

import kotlinx.coroutines.launch

class EraseStrokeLayer(private val source: SourceChangeListener) : StateHistoryOwner {

    /**
     * The processor is created on first use, whether that is painter, a history step or addPath.
     */
    private val processor by lazy { RecycleProcessor() }

    override val painter: ToggleStateSource
        get() = processor

    /**
     * Returning false leaves touch events to other handlers.
     */
    override fun onInterceptTouch(e: MotionEvent): Boolean = false

    /** Steps the history forward: the source takes back the state that was undone. */
    override suspend fun processAsync() {
        processor.storeRecycled(source)
    }

    /**
     * A null content state counts as no content.
     */
    fun hasContent(): Boolean = processor.getEnabledState().value == true

    /** Records [state] as the newest edit; the states that could be redone are dropped. */
    fun addPath(state: DrawState) {
        processor.pushUndo(state)
    }

    fun onShow() {}

    fun onHide() {}

    /** Steps the history back: the source returns to the state before the last one. */
    override suspend fun runProcessorStep() {
        processor.emitRecycled(source)
    }

    override fun drawContent(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?) {
        wrapper?.draw(canvas, matrix)
    }

    override fun isBusy(): Boolean = processor.busyState.value == true

    override fun onRelease() {
        // Fire-and-forget: the caller does not wait for recycling to finish.
        ProcessCoroutineScope.launch {
            processor.recycleAll()
        }
    }
}
