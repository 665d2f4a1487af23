package com.ralbenex.puzzle.shape

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Region
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R
import com.ralbenex.puzzle.render.PuzzleTouchRender
import kotlinx.coroutines.flow.catch
import kotlin.math.max
import kotlin.math.roundToInt
import unnamed.GpuFilterEffect
import unnamed.ImageData
import unnamed.ObservableMatrix
import unnamed.ParentData
import unnamed.TransformedBounds

/**
 * One cell of the collage. [shapeConfig] holds the cell's rect ratios (xValues), its padding
 * (yValues), its shape type (label), its bitmap, its flips (flag: horizontal, enabled: vertical)
 * and its slot index (size). Sizes are passed packed: width in the high 32 bits, height in the low.
 * The subclasses build [touchPath] for their outline and draw the cell; this class keeps the state
 * they share and feeds it from the editor's sliders and slots.
 */
abstract class BasePuzzleShape(
    val shapeConfig: ImageData,
    val viewModel: PuzzleViewModel,
    val touchRender: PuzzleTouchRender,
) : ParentData {

    // Outline of the cell in its own box (0, 0, width, height)
    val touchPath: Path = Path()

    // Hit regions built from touchPath in the cell's own coordinates
    val touchRegion = Region()
    val gripRegion = Region()

    // touchRegion moved to where the cell sits in the puzzle view (see getTranslatedRegion)
    val shapeRegion = Region()

    // Bitmap → cell matrix; fitted so the bitmap covers the cell, centred
    val gestureState = ObservableMatrix()

    // Where the cell's box is drawn in the foreground pass
    val transform = TransformedBounds()

    val overlayPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG or android.graphics.Paint.FILTER_BITMAP_FLAG)

    val strokePaint = Paint().apply {
        style = PaintingStyle.Stroke
        color = Color.White
        isAntiAlias = true
    }

    val placeholderPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.WHITE
    }

    // The add-photo icon is drawn 16dp wide, centred in the cell while it has no bitmap.
    val iconSize: Float = 16f * viewModel.getApplication<Application>().resources.displayMetrics.density

    val placeholderBitmap: Bitmap? by lazy {
        ContextCompat.getDrawable(viewModel.getApplication(), R.drawable.ic_puzzle_add_photo)
            ?.toBitmap(iconSize.roundToInt(), iconSize.roundToInt())
    }

    // A lower-resolution copy drawn in place of the bitmap once, then cleared by the subclass.
    var previewBitmap: Bitmap? = null
        private set

    var isSelected by mutableStateOf(false)

    var isDragging by mutableStateOf(false)

    // Load state of the slot image: 0 loading, 1 loaded, 2 empty or failed, -1 flow error
    var indexValue by mutableIntStateOf(0)
        private set

    // Border width in pixels from the margin slider; the padding ratios are multiplied by it.
    // It is read while measuring, so a change lays the cells out again.
    var scaleValue by mutableFloatStateOf(0f)
        private set

    // Packed size of the cell
    var viewSize: Long = 0L
        private set

    // Bumped on every invalidate so draws that read it are redrawn
    val redrawTick = mutableLongStateOf(0L)

    // Corner radius from the radius slider, 0..1 of half the shorter side
    private var cornerRadius = 0f

    private var containerSize: Long = 0L

    // Where the cell sits; set once it is laid out
    lateinit var coordinates: LayoutCoordinates
        private set

    // The cell's image, kept in its config. A copy of the same picture at another resolution (the
    // export's reload) keeps its place in the cell: the matrix is scaled by the old size over the new.
    var bitmap: Bitmap?
        get() = shapeConfig.bitmap
        set(value) {
            val old = shapeConfig.bitmap
            if (old != null && value != null && (old.width != value.width || old.height != value.height)) {
                gestureState.preScale(old.width / value.width.toFloat(), old.height / value.height.toFloat())
            }
            shapeConfig.bitmap = value
        }

    // Names the cell in logs by its slot
    val tag: String get() = "${javaClass.simpleName}#${shapeConfig.size}"

    // Where the bitmap was loaded from; kept with it
    var source: Any? = null
        private set

    abstract fun computeBounds(viewSize: Long): IntRect

    // Draws the cell in place
    abstract fun draw(scope: DrawScope)

    // Draws the cell as the dragged copy
    abstract fun drawForeground(scope: DrawScope)

    // Draws the cell's content for a snapshot (export), using previewBitmap when there is one
    abstract fun onDrawContent(scope: DrawScope)

    abstract fun onDrawForeground(scope: DrawScope)

    fun getRotation(): Float = cornerRadius

    open fun setRotation(rotation: Float) {
        cornerRadius = rotation
    }

    /**
     * Receives the margin slider's offset: x is the border width in pixels, y is not used.
     */
    open fun applyRotation(x: Float, y: Float) {
        scaleValue = x
    }

    /**
     * The spacing itself is applied by the measure policy; the cell only redraws.
     */
    fun onScaleChanged(value: Float) {
        invalidate()
    }

    /**
     * [window] is the container's packed size, [viewSize] the cell's. The bitmap is fitted again
     * to the new cell size.
     */
    open fun fitToBounds(window: Long, viewSize: Long) {
        containerSize = window
        this.viewSize = viewSize
        if (!needsCenter) fitBitmap()
    }

    // Set while the bitmap keeps a placement of its own in the cell: a new cell size then leaves
    // the matrix as it is. The border and ratio tools clear it, so their changes fit it again.
    var needsCenter = false

    // Fits the bitmap to the cell again at once and redraws.
    fun resetFitTransform() {
        fitBitmap()
        invalidate()
    }

    override fun computeRect(bundleSize: IntSize, containerSize: IntSize): IntRect {
        val rect = computeBounds(pack(bundleSize.width, bundleSize.height))
        fitToBounds(pack(containerSize.width, containerSize.height), pack(rect.width, rect.height))
        return rect
    }

    fun setViewSizeAndScale(size: IntSize) {
        val packed = pack(size.width, size.height)
        if (packed != viewSize) fitToBounds(containerSize, packed)
    }

    fun setLayoutCoordinates(coordinates: LayoutCoordinates) {
        this.coordinates = coordinates
    }

    /**
     * Sets [region] to touchRegion moved by the cell's position in the puzzle view and returns it.
     */
    fun getTranslatedRegion(region: Region): Region {
        region.set(touchRegion)
        if (::coordinates.isInitialized && coordinates.isAttached) coordinates.positionInParent().let {
            region.translate(it.x.roundToInt(), it.y.roundToInt())
        }
        return region
    }

    // The dragged or selected cell is laid over the others.
    fun getZoomBase(): Float = if (isDragging || isSelected) 1f else 0f

    fun setIndex(index: Int) {
        indexValue = index
    }

    fun updatePreviewBitmap(bitmap: Bitmap?) {
        previewBitmap = bitmap
    }

    fun applyBitmap(bitmap: Bitmap?, source: Any?) {
        shapeConfig.bitmap = bitmap
        this.source = source
        fitBitmap()
        invalidate()
    }

    fun invalidate() {
        redrawTick.longValue++
        touchRender.invalidate()
    }

    // Scales the bitmap to cover the cell and centres it: a 100x50 bitmap in a 300x300 cell is
    // scaled by 6 to 600x300 and moved 150 to the left.
    private fun fitBitmap() {
        val bitmap = shapeConfig.bitmap ?: return
        val width = (viewSize shr 32).toInt()
        val height = viewSize.toInt()
        if (width <= 0 || height <= 0 || bitmap.width <= 0 || bitmap.height <= 0) return
        val scale = max(width / bitmap.width.toFloat(), height / bitmap.height.toFloat())
        gestureState.reset()
        gestureState.postScale(scale, scale)
        gestureState.postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
    }

    private fun pack(width: Int, height: Int): Long = (width.toLong() shl 32) or (height.toLong() and 0xffffffffL)

    // Spacing slider
    @Composable
    fun Padding() {
        LaunchedEffect(this) {
            val update = FloatUpdateLambda(this@BasePuzzleShape)
            touchRender.progressFlow.collect { update(it) }
        }
    }

    // Radius slider
    @Composable
    fun Radius() {
        LaunchedEffect(this) {
            touchRender.scaleFlow.collect(FloatCollector(this@BasePuzzleShape))
        }
    }

    // Margin slider
    @Composable
    fun Margin() {
        LaunchedEffect(this) {
            touchRender.offsetFlow.collect(OffsetCollector(this@BasePuzzleShape))
        }
    }

    // Loads the slot's image with the current filter whenever either changes
    @Composable
    fun CollectImage() {
        LaunchedEffect(this) {
            val onError = ShapeErrorHandler(this@BasePuzzleShape)
            snapshotFlow {
                viewModel.slots.getOrNull(shapeConfig.size) to (viewModel.shapeState.value as GpuFilterEffect?)
            }.catch { onError(this, it) }
                .collect(ShapeMediaCollector(this@BasePuzzleShape))
        }
    }
}
