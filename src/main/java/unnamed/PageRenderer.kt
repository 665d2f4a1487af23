package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import kotlin.math.roundToInt

/**
 * Page editor state that forwards its work to a snap controller or a free controller,
 * depending on the mode kept in the shared [ViewState].
 */
open class PageRenderer(
    hostView: OrgDrawProxyView
) : EditState {
    companion object {
        const val VERSION = 8
    }

    // shared by both controllers
    private val viewState =  ViewState(hostView)
    /**
     * Both controllers share one ViewState, so changes made in one mode are seen after switching.
     */
    private val snapController = SnapController(viewState)
    private val freeController = FreeController(viewState)
    private val tempRect = RectF()

    init {
        activeController().updateBounds()
    }

    private fun activeController(): PageController =
        if (viewState.isVisible) snapController else freeController

    /**
     * Returns the rectangle computed from the current mesh points.
     *
     * This method updates a temporary rectangle object with the result of the bounds calculation.
     * The updated temporary rectangle is then returned.
     *
     */
    fun getBounds(): RectF {
        // The same tempRect is returned on every call, so a later call overwrites what an earlier
        // caller holds.
        viewState.setRectFromPoints(viewState.meshPoints, tempRect)
        return tempRect
    }
    
    val state: ViewState
        get() = viewState

    override fun onOffset(dx: Float, dy: Float) {
        super.onOffset(dx, dy)
    }

    /**
     * See [PageController.cancelDrag]
     */
    override fun release() {
        activeController().cancelDrag()
    }

    /**
     * Constructs a render pass.
     *
     */
    suspend fun buildRenderPass(): ProcessResult<*, *> {
        return RenderResult().apply {
            val w = viewState.meshWidth
            val h = viewState.meshHeight
            val pts = viewState.meshPoints
            val bmp = viewState.bitmap
            val pass = RenderResult.RenderParams(
                width = (pts[pts.lastIndex - 1] - pts[0]).roundToInt(),
                height = (pts[pts.lastIndex] - pts[1]).roundToInt(),
                bitmapWidth = bmp?.width ?: 0,
                bitmapHeight = bmp?.height ?: 0,
                meshWidth = w,
                meshHeight = h,
                meshPoints = pts,
            )
            process(pass)
        }
    }

    /**
     * Switches the fit mode.
     *
     * Does nothing if the parameter equals the existing setting. Otherwise resets [ViewState.matrix],
     * calls [PageController.updateBounds] on the now active controller and invalidates the source view.
     */
    fun setFitMode(mode: Boolean) {
        // The early return keeps the matrix from being reset when the mode is unchanged.
        if (viewState.isVisible == mode) return
        // Must run before activeController() is called again, since that choice reads isVisible;
        // otherwise the old controller would get updateBounds().
        viewState.setVisible(mode)
        viewState.matrix.setValue(0f)
        activeController().updateBounds()
        viewState.source.invalidate()
    }

    /**
     * True if either controller reports a change.
     */
    override val isZoomed: Boolean
        get() = snapController.isZoomed() || freeController.isModified

    /**
     * Draws the page content on the canvas.
     *
     */
    override fun drawContent(canvas: Canvas, matrix: Matrix, dc: ImageWrapper?): Boolean{
        return super.drawContent(canvas, matrix, dc)
    }

    /**
     * Draws the overlay on the canvas.
     *
     * See [PageController.drawOverlay]
     */
    override fun drawOverlay(canvas: Canvas, matrix: Matrix, dc: ImageWrapper?): Boolean {
        return activeController().drawOverlay(canvas, matrix, dc)
    }

    /**
     * See [PageController.isInside]
     */
    override fun isInside(x: Float, y: Float): Boolean {
       return activeController().isInside(x, y)
    }

    /**
     * See [PageController.show]
     */
    open fun onResume() {
        activeController().show()
    }

    /**
     * See [PageController.onSelectAt]
     */
    override fun onFling(e: MotionEvent, x: Float, y: Float) {
        activeController().onSelectAt(e, x, y)
    }

    override fun onScroll(e: MotionEvent, x: Float, y: Float) {
        super.onScroll(e, x, y)
    }

    /**
     * Passes the value to the active controller and refreshes the mesh.
     *
     * See [ViewState.invalidateMesh], [PageController.setRotation]
     */
    fun setZoom(dim: Float) {
        activeController().setRotation(dim)
        viewState.invalidateMesh()
    }

    /**
     * Toggles the fit mode.
     *
     * See [setFitMode], [ViewState.invalidateMesh]
     */
    fun toggleFitMode() {
        // The mode passed always differs from the current one, so setFitMode never returns early
        // here.
        setFitMode(!viewState.isVisible)
        viewState.invalidateMesh()
    }

    /**
     * See [PageController.onDragEnd]
     */
    override fun onDrag(e: MotionEvent, x: Float, y: Float) {
        activeController().onDragEnd(e, x, y)
    }

    /**
     * See [PageController.clearSelection]
     */
    override fun onStop() {
        activeController().clearSelection()
    }

    override fun onTouchStart(e: MotionEvent) {
        super.onTouchStart(e)
    }

    /**
     * See [PageController.hide]
     */
    open fun onPause() {
        activeController().hide()
    }

    /**
     * See [PageController.applyTransform]
     */
    override fun applyTransform() {
        activeController().applyTransform()
    }

    /**
     * See [PageController.onDragMove]
     */
    override fun onDragMove(e: MotionEvent, x: Float, y: Float) {
        activeController().onDragMove(e, x, y)
    }

    override fun onLongPress(e: MotionEvent) {
        super.onLongPress(e)
    }

    override fun onTouchCancel(e: MotionEvent) {
        super.onTouchCancel(e)
    }

    override fun onTouchEnd(e: MotionEvent): Boolean {
        return super.onTouchEnd(e)
    }

    override fun onSingleTap(e: MotionEvent): Boolean {
        return super.onSingleTap(e)
    }

    override fun onDoubleTap(e: MotionEvent) {
        super.onDoubleTap(e)
    }

    /**
     * Updates the bounds of the active controller and fits the mesh bounds, centered,
     * into a [width] x [height] area through [ViewState.editorMatrix].
     *
     * See [ViewState.sourceRect], [ViewState.targetRect]
     */
    fun onSizeChanged(width: Int, height: Int) {
        activeController().updateBounds()
        val sr = viewState.sourceRect
        viewState.setRectFromPoints(viewState.meshPoints, sr)
        val tr = viewState.targetRect
        tr.set(0f, 0f, width.toFloat(), height.toFloat())
        // CENTER keeps the aspect ratio, so a 200 x 100 mesh in a 400 x 400 view is scaled by 2
        // and shifted down by 100.
        viewState.editorMatrix.setRectToRect(sr, tr, Matrix.ScaleToFit.CENTER)
        viewState.source.invalidate()
    }

    /**
     * Draws the bitmap through the current mesh into a new bitmap sized to the mesh bounds.
     *
     * Returns null if there is no bitmap or [isZoomed] is false.
     * See [ViewState.sourceRect], [ViewState.targetRect]
     */
    fun renderBitmap(): Bitmap? {
        val bmp = viewState.bitmap ?: return null
        // No output is made while neither controller reports a change.
        if(!isZoomed) return null
        val vw = viewState.sourceRect
        val ve = viewState.targetRect
        val meshW = viewState.meshWidth
        val meshH = viewState.meshHeight
        val meshVerts = viewState.meshPoints
        viewState.setRectFromPoints(viewState.meshPoints, vw)
        val m = Matrix()
        ve.set(0f, 0f, vw.width(), vw.height())
        // Both rects have the same size, so this only moves the mesh bounds' top-left to the
        // origin.
        m.setRectToRect(vw, ve, Matrix.ScaleToFit.FILL)
        val mPaint = viewState.bitmapPaint
        val bitmapSize = SizeUtils.limitSize(
            ve.width().toInt(),
            ve.height().toInt(),
            1280
        )
        val bmr = Bitmap.createBitmap(bitmapSize.width, bitmapSize.height, Bitmap.Config.ARGB_8888)
        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(bmr)
        // The ratio is below 1 only when limitSize returns a smaller size; if 2560 x 1280 becomes
        // 1280 x 640, both ratios are 0.5.
        val sW = bitmapSize.width  / ve.width()
        val sH = bitmapSize.height / ve.height()
        val checkpoint = canvas.save()
        // Scaling before concat shrinks the mesh after it is moved to the origin, so it fills the
        // capped bitmap.
        canvas.scale(sW, sH, 0f, 0f)
        try {
            canvas.concat(m)
            canvas.drawBitmapMesh(bmp, meshW, meshH, meshVerts, 0, null, 0, mPaint)
        } finally {
            // Runs even if drawing throws, so the pooled canvas loses the scale and translation.
            canvas.restoreToCount(checkpoint)
        }
        CanvasPool.recycleCanvas(canvas)
        return bmr
    }

    /**
     * Forwards to both controllers.
     */
    override fun reset() {
        // Both are detached, not only the active one, since either may have been used.
        snapController.onDetach()
        freeController.onDetach()
    }
}
