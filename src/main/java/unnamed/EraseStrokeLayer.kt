package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent

import kotlinx.coroutines.launch

class EraseStrokeLayer(private val source: SourceChangeListener) : DrawTool, EngineOwner, LayerLifecycle {

    /**
     * The processor is created on first use, whether that is engine, attach or addPath.
     */
    private val processor by lazy { RecycleProcessor() }

    override val engine: DrawEngine
        get() = processor

    /**
     * Returning false leaves touch events to other handlers.
     */
    override fun interceptTouchEvent(event: MotionEvent): Boolean = false

    override suspend fun attach() {
        processor.attach(source)
    }

    /**
     * A null content state counts as no content.
     */
    override fun hasContent(): Boolean = processor.contentState.value == true

    fun addPath(state: DrawState) {
        processor.add(state)
    }

    override fun onShow() {}

    override fun onHide() {}

    override suspend fun detach() {
        processor.detach(source)
    }

    override fun draw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        image?.draw(canvas, matrix)
    }

    override fun launchWork() {
        // Fire-and-forget: the caller does not wait for recycling to finish.
        ProcessCoroutineScope.launch {
            processor.recycleAll()
        }
    }
}
