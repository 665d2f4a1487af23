package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import androidx.compose.ui.graphics.Color
import androidx.core.util.SizeFCompat
import androidx.core.graphics.withSave
import com.baidu.paddle.lite.PaddleLiteOCR
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.detection.DetectionHelper
import com.ralbenex.commont.detection.DetectionOutline
import com.ralbenex.commont.detection.DetectionResult
import java.util.concurrent.CancellationException
import kotlin.math.atan2
import kotlin.math.hypot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
            1 -> OutlinePicker(text = false)
            2 -> OutlinePicker(text = true)
            else -> Brush
        }
    }
}

/**
 * The auto and text modes' tool: made current, it has the shown image's parts found (auto: by the
 * detection service, as the photo-fix adjust tool does; [text]: the text lines by the on-device
 * OCR engine, as the delete-text tool does) and draws their outlines; a tap toggles an outline,
 * and the selected ones are filled into the canvas' strokes before an erase runs.
 */
class OutlinePicker(private val text: Boolean) : BaseEffect3, BaseEffect3.Touchable, OutlineLayer {
    private var result: DetectionResult? = null
    private var listener: ((DetectionOutline) -> Unit)? = null
    private var host: EraseCanvasView? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val inverse = Matrix()
    private val point = FloatArray(2)

    override suspend fun onSelected(view: EraseCanvasView): Int {
        host = view
        val bitmap = view.displayBitmap ?: return 0
        val found = try {
            if (text) {
                recognizeText(view, bitmap) ?: return -1
            } else {
                val api = DetectionApi.Factory.instance.createApi(AppFeatures.isDomestic())
                DetectionHelper.detectAsync(api, bitmap, AppFeatures.isDomestic(), 1f)
            }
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

    private val ocr by lazy { PaddleLiteOCR() }

    /** The text lines of [bitmap] as outlines (each OCR box a polygon); null when the engine cannot run. */
    private suspend fun recognizeText(view: EraseCanvasView, bitmap: android.graphics.Bitmap): DetectionResult? =
        withContext(Dispatchers.Default) {
            if (!ocr.isInitialized()) ocr.initialize(view.getContext() ?: AppUtils.getApplication())
            if (!ocr.isInitialized()) return@withContext null
            val outlines = HashMap<Int, DetectionOutline>()
            ocr.recognize(bitmap)?.forEachIndexed { index, line ->
                val p = line.boundsArray
                val center = PointF((p[0] + p[2] + p[4] + p[6]) / 4f, (p[1] + p[3] + p[5] + p[7]) / 4f)
                val box = RotatedRect2(
                    Math.toDegrees(atan2((p[3] - p[1]).toDouble(), (p[2] - p[0]).toDouble())).toFloat(),
                    PointF(center.x, center.y),
                    SizeFCompat(hypot(p[2] - p[0], p[3] - p[1]), hypot(p[4] - p[2], p[5] - p[3]))
                )
                outlines[index] = DetectionOutline(index, arrayOf(p.copyOf()), center, box, TEXT_COLOR)
            }
            DetectionResult(null, Matrix(), outlines.keys.toIntArray(), outlines, 1f).preDraw()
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
        host = null
        if (text) ocr.release()
    }

    override fun isActive(): Boolean = currentOutlines().any { it.isSelected }

    override fun onTap(view: EraseCanvasView, x: Float, y: Float) {
        val detected = result ?: return
        if (!view.canvasView.getDrawMatrix().invert(inverse)) return
        point[0] = x
        point[1] = y
        inverse.mapPoints(point)
        val outline = detected.outlines.values.lastOrNull {
            it.isInBounds(point[0], point[1]) || it.containsPoint(point[0], point[1])
        }
            ?: detected.outlines[detected.getDetectionType(point[0], point[1])]
            ?: return
        setSelected(outline, !outline.isSelected)
    }

    override fun currentOutlines(): List<DetectionOutline> = result?.outlines?.values?.toList() ?: emptyList()

    override fun isSelected(outline: DetectionOutline): Boolean = outline.isSelected

    override fun setSelected(outline: DetectionOutline, selected: Boolean) {
        if (outline.isSelected == selected) return
        outline.isSelected = selected
        host?.canvasView?.invalidate()
        listener?.invoke(outline)
    }

    override fun setOnSelectChangeListener(listener: ((DetectionOutline) -> Unit)?) {
        this.listener = listener
    }

    private companion object {
        /** The outline colour of a text line (packed Compose colour, as DetectionOutline keeps it). */
        val TEXT_COLOR = Color(0xFF3D73FF).value.toLong()
    }
}
