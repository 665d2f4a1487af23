package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent
import androidx.compose.ui.unit.IntSize
import com.ralbenex.commont.detection.DetectionOutline
import com.ralbenex.newphotofix.controller.adjust.mask.BaseMask
import com.ralbenex.newphotofix.controller.adjust.mask.BitmapMask
import com.ralbenex.newphotofix.controller.adjust.mask.CircleMask
import com.ralbenex.newphotofix.controller.adjust.mask.MaskConstantState
import com.ralbenex.newphotofix.controller.adjust.mask.ShapeMask

/**
 * The masks of the localized adjustment, sharing one [MaskConstantState]: the bitmap mask (mode
 * 0: pen, lasso, eraser, invert and the auto-selected outlines) and the shape masks (mode 1
 * radial). One mask is current; touches, drawing and the render delegate go to it. It follows the
 * image matrix as that matrix's change listener.
 */
class MaskHelper(context: Context) : FlowAdapter, ObservableMatrix.ChangeListener {

    private val state = MaskConstantState(context)

    private val bitmapMask = BitmapMask(state)

    private val shapeMasks: List<ShapeMask> = listOf(CircleMask(state))

    private var current: BaseMask = bitmapMask

    private var delegate: AdjustRenderDelegate? = null

    /** While the auto selection loads, touches are not taken. */
    private var loading = false

    fun getMaskMode(): Int = current.getMode()

    /**
     * Makes the mask of [mode] current: the old one leaves the renderer (and, for a shape, the
     * opacity slider that [configureSlider] hands over), the new one takes them. False when no
     * mask draws that mode, and nothing changes.
     */
    fun switchMode(mode: Int, configureSlider: ((SliderScope) -> Unit) -> Unit): Boolean {
        val next = if (mode == bitmapMask.getMode()) bitmapMask else shapeMasks.firstOrNull { it.getMode() == mode } ?: return false
        if (next === current) return true
        (current as? ShapeMask)?.let { shape -> configureSlider { with(shape) { it.detach() } } }
        current.release()
        current = next
        delegate?.let { current.attach(it) }
        (next as? ShapeMask)?.let { shape ->
            configureSlider { with(shape) { it.attach() } }
            shape.showAndRender()
        }
        state.invalidate()
        return true
    }

    fun attachRenderer(renderer: AdjustRenderDelegate?) {
        delegate = renderer
        if (renderer == null) current.release() else current.attach(renderer)
    }

    fun setLoading(value: Boolean) {
        loading = value
        state.invalidate()
    }

    fun selectOutline(outline: DetectionOutline, selected: Boolean) {
        bitmapMask.applyStroke(outline, selected)
    }

    fun getMaskBitmap(): Bitmap? = bitmapMask.getMaskBitmap()

    fun getMaskKey(): String? = bitmapMask.getCachedMaskId()

    fun setMask(bitmap: Bitmap?, key: String?) {
        bitmapMask.setMaskBitmap(bitmap, key)
        state.invalidate()
    }

    fun setEraserMode(erase: Boolean) = bitmapMask.setEraseMode(erase)

    /** The lasso fills the drawn outline; the pen strokes it. */
    fun setLassoMode(lasso: Boolean) = bitmapMask.setFilled(lasso)

    /** Inverts the bitmap mask (an empty mask becomes full). */
    fun invert() = bitmapMask.resetMask()

    /** A shape is current, or the bitmap mask holds something. */
    fun isEditing(): Boolean = current !== bitmapMask || !bitmapMask.isVisible

    /** The current mask pushes its empty state, recomputes and redraws. */
    fun notifyChanged() = current.reset2()

    fun setShapes(shapes: List<ShapeMask.Data>) {
        shapeMasks.forEach { mask ->
            shapes.firstOrNull { it.layer == mask.getMode() }?.let { mask.setState(it) }
        }
    }

    fun getShapes(): List<ShapeMask.Data> = shapeMasks.map { it.state2 }

    fun draw(canvas: Canvas) = current.draw(canvas)

    fun setViewSize(size: IntSize) {
        state.visibleSize = size
        val packed = (size.width.toLong() shl 32) or (size.height.toLong() and 0xFFFFFFFFL)
        bitmapMask.onPositionUpdate(packed)
        shapeMasks.forEach { it.onPositionUpdate(packed) }
        state.invalidate()
    }

    fun setImageSize(size: IntSize) {
        if (state.canvasSize == size) return
        state.canvasSize = size
        val packed = (size.width.toLong() shl 32) or (size.height.toLong() and 0xFFFFFFFFL)
        bitmapMask.onSizeUpdate(packed)
        shapeMasks.forEach { it.onSizeUpdate(packed) }
    }

    /** The pen's size. */
    fun setSliderValue(value: Float) = bitmapMask.setBrushSize(value)

    /** While the size slider is held, the pen's size shows as a cursor. */
    fun setSliderActive(active: Boolean) = bitmapMask.setShowCursor(active)

    fun setOnInvalidate(onInvalidate: () -> Unit) {
        state.setInvalidator { onInvalidate() }
    }

    /** The image matrix the masks map through. */
    fun setHost(host: ObservableMatrix) {
        state.maskData = host
    }

    fun setEmptyObserver(observer: (Boolean) -> Unit) {
        state.addListener(observer)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = !loading && current.onTouchEvent(event)

    override fun onChanging(matrix: Matrix) = current.onChanging(matrix)

    override fun onChanged(matrix: Matrix) = current.onChanged(matrix)
}
