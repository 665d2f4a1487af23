package com.ralbenex.puzzle.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates
import com.ralbenex.puzzle.shape.BasePuzzleShape
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.BitmapCache
import unnamed.EmptyLayer
import unnamed.FlipDrawable
import unnamed.Invalidatable
import unnamed.ImageWrapper
import unnamed.MainThreadScheduler
import unnamed.MultiTouchGestureHandler
import unnamed.ShapeEditor
import unnamed.TransformedBounds

/**
 * A render class that handles touch interactions and drawing on a canvas.
 * It implements [Closeable] to manage resources and [TouchRenderDelegate] for touch event handling.
 *
 * @param context The context.
 * @param scope The coroutine scope for asynchronous operations.
 */
class PuzzleTouchRender(val context: Context, val scope: CoroutineScope) : Closeable,
    TouchRenderDelegate {

    // Cache, initialized lazily.
    val cache: BitmapCache by lazy { BitmapCache.create(NAME) }

    // Transformation bounds.
    val transform = TransformedBounds()

    // Gesture controller that receives the draw proxy and invalidates this render through the scheduler.
    val gestureController = FlipDrawable(context, MainThreadScheduler(scope, object : Invalidatable {
        // Redraw requests from the gesture controller go through the scheduler and end in this
        // render's own invalidate callback.
        override fun invalidate() {
            this@PuzzleTouchRender.invalidate()
        }
    }))

    // Handler for multi-touch gestures, configured with a hit test callback.
    private val touchHandler: MultiTouchGestureHandler by lazy {
        // Built on first use. Pointers are only accepted inside the transformed bounds.
        MultiTouchGestureHandler().apply {
            setPointerFilter(HitTestCallback(this@PuzzleTouchRender))
        }
    }

    // Rectangles for target and view areas.
    private val targetRect = RectF()
    private val viewRect = RectF()

    // State for scale, offset, and progress, using Kotlin Flows for reactivity.
    val scaleFlow = MutableStateFlow(0f)
    val offsetFlow = MutableStateFlow(Offset.Zero)
    val progressFlow = MutableStateFlow(0f)

    // Compose State objects for UI updates.
    val dragShape = mutableStateOf<BasePuzzleShape?>(null)
    val offsetState = mutableStateOf(Offset.Zero)
    val scaleState = mutableFloatStateOf(1f)
    val shapeState = mutableStateOf<BasePuzzleShape?>(null)
    val layoutCoords = mutableStateOf<LayoutCoordinates?>(null)
    val targetCoords = mutableStateOf<LayoutCoordinates?>(null)

    val tolerance = mutableFloatStateOf(0.01f)
    val busy = mutableStateOf(false)

    val touchOffset = mutableStateOf<Offset?>(null)

    private var drawProxy: ImageWrapper? = null // Proxy for drawing operations.

    private var invalidateCallback: (() -> Unit)? = null // Callback for invalidating the view.

    var gestureHandler: ShapeEditor? = null // Handler for specific gesture logic.

    // Current size of the canvas.
    private var size: Size = Size.Zero

    // Flag indicating if the render is active.
    var isActive: Boolean = false

    override fun close() {
        // Because cache is lazy, closing before any use creates the cache only to release it.
        cache.release()
    }

    override fun setInvalidateCallback(k: () -> Unit) {
        invalidateCallback = k
    }

    /**
     * Sets the draw proxy. This is the core drawable content that the gesture controller interacts with.
     *
     * @param proxy The [ImageWrapper] to be used as the draw proxy.
     */
    @JvmName("setDrawProxy1")
    fun setDrawProxy(proxy: ImageWrapper) {
        updateDrawProxy(proxy)
    }

    /**
     * Updates the internal draw proxy and sets it to the gesture controller.
     *
     * @param d The new [ImageWrapper] to use, or null to set an empty layer.
     */
    private fun updateDrawProxy(d: ImageWrapper?) {
        this.drawProxy = d
        // A null proxy becomes EmptyLayer.EMPTY, so the gesture controller is never handed null.
        gestureController.layer = d ?: EmptyLayer.EMPTY
    }

    /**
     * Invokes the invalidate callback, if any.
     * This triggers a redraw.
     */
    override fun invalidate() {
        // Does nothing until setInvalidateCallback has been called.
        invalidateCallback?.invoke()
    }

    /**
     * Called when the size of the canvas changes.
     * Updates the target rect and matrix.
     *
     * @param oldSize The previous size.
     * @param newSize The new size.
     */
    fun onSizeChanged(oldSize: Size, newSize: Size) {
        updateTargetRect()
        updateMatrix()
    }

    /**
     * Updates the target rectangle based on the view rect and current size.
     */
    fun updateTargetRect() {
        // viewRect's right and bottom are insets from the far edges, not coordinates. For size
        // 1000x800 and viewRect (10, 20, 30, 40), the target is (10, 20, 970, 760).
        targetRect.set(
            viewRect.left,
            viewRect.top,
            size.width - viewRect.right,
            size.height - viewRect.bottom
        )
    }

    /**
     * Updates the size of the render.
     * If the new size is different from the current size, it notifies that the size has changed.
     *
     * @param newSize The new size.
     */
    fun updateSize(newSize: Size) {
        // onDraw calls this every frame, so the equality check keeps the matrix from being rebuilt
        // unless the size really changed.
        if (size == newSize) return

        val oldSize = size
        size = newSize
        onSizeChanged(oldSize, newSize)
    }

    /**
     * Receives the native canvas of the current draw pass; nothing is drawn on it here.
     *
     * @param canvas The native canvas.
     */
    fun bindCanvas(canvas: Canvas) {

    }

    /**
     * Updates the transformation matrix based on the draw proxy bounds and target rect.
     */
    private fun updateMatrix() {
        // Without a proxy, or while the target is empty (for example before the first draw, when
        // size is Zero), the previous matrix is kept.
        val d = drawProxy ?: return

        if (targetRect.isEmpty) return

        val bounds = Rect()
        d.getBounds(bounds)
        val f = RectF(bounds)

        val f1 = RectF(targetRect)

        // CENTER scales uniformly and centers the result. Bounds of 200x100 in a 1000x800 target
        // scale by 5 to 1000x500, with 150 left above and below.
        transform.matrix.setRectToRect(f, f1, Matrix.ScaleToFit.CENTER)
        transform.update()
        invalidate()
    }

    companion object {
        const val NAME = "OneClickCutoutRender"
    }

    /**
     * Handles DrawScope for drawing.
     *
     * @param scope The [DrawScope] to draw into.
     */
    override fun onDraw(scope: DrawScope) {
        // The first draw moves size away from Zero, which triggers the first target and matrix
        // computation.
        updateSize(scope.size)
        bindCanvas(scope.drawContext.canvas.nativeCanvas)
    }

    /**
     * Called when attached to a view hierarchy.
     */
    override fun onAttach() {
        super.onAttach()
    }

    /**
     * Called when detached from a view hierarchy.
     */
    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Handles pointer input events; this render consumes none.
     *
     * @param scope The [AwaitPointerEventScope] for handling pointer events.
     */
    override suspend fun onPointerInput(scope: AwaitPointerEventScope) {
    }

    /**
     * Handles drawing within a [DrawScope].
     *
     * @param scope The [DrawScope] to draw into.
     */
    override fun onDrawScope(scope: DrawScope) {
        super.onDrawScope(scope)
    }

    /**
     * Handles pointer input with a [PointerInputScope].
     *
     * @param scope The [PointerInputScope] for handling pointer events.
     */
    override suspend fun invoke(scope: PointerInputScope) {
        super.invoke(scope)
    }

    /**
     * A filter to determine if a pointer event should be handled by the touchHandler.
     */
    class HitTestCallback(private val render: PuzzleTouchRender) :
        MultiTouchGestureHandler.PointerFilter {
        /**
         * Checks if the pointer coordinates fall within the transformed bounds.
         *
         * @param packed The packed long representation of pointer coordinates.
         * @return True if the pointer should be accepted, false otherwise.
         */
        override fun accepts(position: Offset): Boolean {
            val x = position.x
            val y = position.y

            // The point is tested in the same space the transform maps into.
            return render.transform.containsPoint(x, y)
        }

    }

}
