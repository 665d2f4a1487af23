package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.IntOffset
import com.ralbenex.commont.widget.compose.slider.TextSliderInteraction
import com.telsatec.oneclickcutout.controller.erase.EraseMutableInteractionSource
import com.telsatec.oneclickcutout.controller.magic.TooltipMessageState
import java.io.Closeable
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The magic-wand tool's state: a touch picks the colour region around the touched image point
 * (its tolerance and edge smoothing from the sliders, the pick point lifted above the finger by
 * the offset slider). The picked result is previewed over the image and becomes the cutout mask on
 * [applyMask]. [tolerance] and [offset] carry the slider values of a previous wand (NaN: none).
 */
class MagicState(
    context: Context,
    private val session: CutoutRenderer,
    scope: CoroutineScope,
    tolerance: Float,
    offset: Float,
) : Closeable {

    private val processor = MagicProcessor(scope, session.bitmapPool)

    val tooltipState = TooltipMessageState()

    /** Edge smoothing, as MagicProcessor's level (0..10). */
    val smoothSlider: PainterSliderState = createSliderState(0f..10f, 0f..100f, 0f)

    /** Colour tolerance, as MagicProcessor's threshold (0..255). */
    val toleranceSlider: PainterSliderState = if (tolerance.isNaN()) {
        createSliderState(0f..255f, 0f..100f)
    } else {
        createSliderState(0f..255f, 0f..100f, tolerance.coerceIn(0f, 255f))
    }

    /** How far above the finger the pick point sits, in view pixels. */
    val offsetSlider: PainterSliderState = if (offset.isNaN()) {
        createSliderState(0f..500f, 0f..100f)
    } else {
        createSliderState(0f..500f, 0f..100f, offset.coerceIn(0f, 500f))
    }

    val interactionSource = EraseMutableInteractionSource(::onSliderInteraction)

    /** Whether the picked region is shown over the image. */
    var showMask by mutableStateOf(false)
        private set

    private var hasSelection by mutableStateOf(false)

    private var source: Bitmap? = null

    private var preview: Bitmap? = null

    private var previewResult: Result3.Success? = null

    private val pointBuffer = FloatArray(2)

    private val collectJob = scope.launch {
        processor.collectResponses { result: Result3 ->
            if (result is Result3.Success && hasSelection) {
                val old = preview
                preview = result.output
                previewResult = result
                if (old != null && old !== result.output) {
                    processor.releaseResponse(Result3.Success(result.request, old))
                }
                session.invalidate()
            } else if (result is Result3.Success) {
                processor.releaseResponse(result)
            }
        }
    }

    init {
        processor.withThreshold(toleranceSlider.value.roundToInt())
    }

    /** The edge slider only works on a picked region. */
    fun isBusy(): Boolean = hasSelection

    fun toggleMask() {
        showMask = !showMask
        session.invalidate()
    }

    suspend fun AwaitPointerEventScope.handleTouch() {
        val down = awaitFirstDown()
        pick(down.position)
        down.consume()
        do {
            val event = awaitPointerEvent()
            if (event.changes.size > 1) {
                // Two fingers move and scale the canvas.
                session.handlePointerEvent(event)
            } else {
                val change = event.changes.first()
                if (change.pressed) pick(change.position)
                change.consume()
            }
        } while (event.changes.any { it.pressed })
        session.invalidate()
    }

    private fun pick(position: Offset) {
        val image = source ?: session.imageDrawProxy.renderToBitmap(false)?.also { source = it } ?: return
        pointBuffer[0] = position.x
        pointBuffer[1] = position.y - offsetSlider.value
        session.canvasMatrix.getSnapshot().mapPoints(pointBuffer)
        val x = pointBuffer[0].roundToInt()
        val y = pointBuffer[1].roundToInt()
        if (x !in 0 until image.width || y !in 0 until image.height) return
        hasSelection = true
        showMask = true
        processor.withBitmap(image).withOffset(IntOffset(x, y))
    }

    private fun onSliderInteraction(interaction: TextSliderInteraction) {
        if (interaction !is TextSliderInteraction.Change) return
        when {
            interaction.anchor === toleranceSlider ->
                processor.withThreshold(interaction.offset.roundToInt())
            interaction.anchor === smoothSlider && hasSelection ->
                processor.withLevel(interaction.offset.roundToInt())
        }
    }

    /**
     * Draws like the eraser's drawErase: [contentAction] paints what shows behind the image, and
     * [maskWrapper] clips; while the picked region is shown, it is drawn instead of the image.
     */
    fun draw(
        scope: DrawScope,
        canvas: Canvas,
        paint: Paint,
        contentAction: (Canvas) -> Unit,
        maskWrapper: (Canvas, (Canvas) -> Unit) -> Unit,
    ) {
        val picked = preview
        maskWrapper(canvas, fun(target: Canvas) {
            contentAction(target)
            if (showMask && picked != null && !picked.isRecycled) {
                val save = target.save()
                target.concat(session.canvasMatrix)
                target.drawBitmap(picked, 0f, 0f, paint)
                target.restoreToCount(save)
            } else {
                session.imageDrawProxy.drawWithMatrix(target, session.transformProxy.matrix, paint)
            }
        })
    }

    /** The picked region's coverage becomes the image's mask, as an undoable step. */
    fun applyMask() {
        val picked = preview
        if (hasSelection && picked != null && !picked.isRecycled) {
            val mask = session.getCachedBitmap(config = Bitmap.Config.ALPHA_8)
            val canvas = CanvasPool.obtainCanvas()
            canvas.setBitmap(mask)
            canvas.drawBitmap(picked, null, Rect(0, 0, mask.width, mask.height), null)
            CanvasPool.recycleCanvas(canvas)
            session.submitRequest(BitmapCacheItem.createFromEditor(session))
            session.imageDrawProxy.isSrcInMode = true
            session.setImageBitmap(mask, true)
        }
        reset()
    }

    /** Drops the picked region (before undo, redo or reset, and after it is applied). */
    fun reset() {
        hasSelection = false
        showMask = false
        processor.resetOffset()
        previewResult?.let { processor.releaseResponse(it) }
        previewResult = null
        preview = null
        source = null
        session.invalidate()
    }

    override fun close() {
        collectJob.cancel()
        previewResult?.let { processor.releaseResponse(it) }
        previewResult = null
        processor.close()
        preview = null
        source = null
    }
}
