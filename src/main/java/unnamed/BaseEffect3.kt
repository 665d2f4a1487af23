package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import androidx.core.graphics.withSave
import com.ralbenex.commont.detection.DetectionHelper
import com.ralbenex.commont.detection.DetectionOutline
import com.ralbenex.commont.detection.DetectionResult
import java.util.concurrent.CancellationException

/**
 * A tool of the delete-object canvas ([EraseCanvasView]), one per mode: 0 the manual brush, 1 the
 * auto mode's and 2 the text mode's outline picker. Every hook has a default, so a tool overrides
 * what it needs.
 */
interface BaseEffect3 {

    /** The tool is made current; the result goes to the mode (for an outline tool: how many outlines, negative on failure). */
    suspend fun onSelected(view: EraseCanvasView): Int = 0

    suspend fun onDeselected(view: EraseCanvasView) {}

    /** The canvas moved to another history state. */
    fun onStateApplied(view: EraseCanvasView) {}

    /** Before an erase runs on the canvas' strokes. */
    fun beforeApply(view: EraseCanvasView) {}

    fun afterApply(view: EraseCanvasView, applied: Boolean) {}

    /** Draws over the canvas, in view coordinates. */
    fun draw(view: EraseCanvasView, canvas: Canvas) {}

    fun release() {}

    /** A tool that takes taps; [isActive] while it holds something to erase. */
    interface Touchable {
        fun isActive(): Boolean

        /** A tap at view point (x, y). */
        fun onTap(view: EraseCanvasView, x: Float, y: Float)
    }

    /** A tool whose content is re-read when the canvas state changes. */
    interface Refreshable {
        fun refresh()
    }

    /** The manual mode: the brush strokes are the canvas' own. */
    object Brush : BaseEffect3

    companion object {
        fun create(index: Int): BaseEffect3 = when (index) {
            1, 2 -> OutlinePicker()
            else -> Brush
        }
    }
}

/**
 * The auto and text modes' tool: made current, it has the shown image's parts found by the
 * detection service (as the photo-fix adjust tool does) and draws their outlines; a tap toggles
 * an outline, and the selected ones are filled into the canvas' strokes before an erase runs.
 */
class OutlinePicker : BaseEffect3, BaseEffect3.Touchable, OutlineLayer {
    private var result: DetectionResult? = null
    private var listener: ((DetectionOutline) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val inverse = Matrix()
    private val point = FloatArray(2)

    override suspend fun onSelected(view: EraseCanvasView): Int {
        val bitmap = view.displayBitmap ?: return 0
        val found = try {
            val api = DetectionApi.Factory.instance.createApi(AppFeatures.isDomestic())
            DetectionHelper.detectAsync(api, bitmap, AppFeatures.isDomestic(), 1f)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogUtils2.log("detect fail", e)
            return -1
        }
        result = found
        view.canvasView.invalidate()
        return found?.outlines?.size ?: 0
    }

    override suspend fun onDeselected(view: EraseCanvasView) {
        currentOutlines().forEach { it.isSelected = false }
        result = null
    }

    override fun beforeApply(view: EraseCanvasView) {
        for (outline in currentOutlines()) {
            if (outline.isSelected) view.editorState.strokesValue.addPath(Path(outline.path), 0f, 0, 1)
        }
    }

    override fun draw(view: EraseCanvasView, canvas: Canvas) {
        val detected = result ?: return
        canvas.withSave {
            concat(view.canvasView.getDrawMatrix())
            detected.draw(this, paint, true)
        }
    }

    override fun release() {
        result = null
        listener = null
    }

    override fun isActive(): Boolean = currentOutlines().any { it.isSelected }

    override fun onTap(view: EraseCanvasView, x: Float, y: Float) {
        val detected = result ?: return
        if (!view.canvasView.getDrawMatrix().invert(inverse)) return
        point[0] = x
        point[1] = y
        inverse.mapPoints(point)
        val outline = detected.outlines.values.lastOrNull { it.isInBounds(point[0], point[1]) }
            ?: detected.outlines[detected.getDetectionType(point[0], point[1])]
            ?: return
        setSelected(outline, !outline.isSelected)
        view.canvasView.invalidate()
    }

    override fun currentOutlines(): List<DetectionOutline> = result?.outlines?.values?.toList() ?: emptyList()

    override fun isSelected(outline: DetectionOutline): Boolean = outline.isSelected

    override fun setSelected(outline: DetectionOutline, selected: Boolean) {
        if (outline.isSelected == selected) return
        outline.isSelected = selected
        listener?.invoke(outline)
    }

    override fun setOnSelectChangeListener(listener: ((DetectionOutline) -> Unit)?) {
        this.listener = listener
    }
}
