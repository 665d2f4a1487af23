package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent
import kotlinx.coroutines.CoroutineScope

internal class BitmapEditorView(
    private val context: Context,
    private val view: OrgDrawProxyView,
    scope: CoroutineScope,
    private val config: RegionType = RegionType.FULL_FRAME,
) : BaseSession,
    ScreenCallbacks,
    BaseCanvasView,
    PaintSource,
    ImageCacheModel.Listener {

    private val gestureHandler = CornerHandleOverlay(context, view, scope)

    var bitmap: Bitmap? = null
        private set
    private var pendingTrc: FaceListener? = null
    private var pendingEdit: ImageTransform? = null

    // created on first use; callers check isInitialized() before touching it
    private val editorLazy = lazy {
        FaceWarpRender(config)
            .withResultSink { pushList(it) }
            .withListener {
                // The listener stores each result and invalidates, so onDraw picks up the new
                // bitmap.
                bitmap = it
                view.invalidate()
            }
    }

    override fun getPainter(): ToggleStateSource = drawer

    val drawer: EventStore by lazy { EventStore() }

    fun pushList(list: List<FuFace>) {
        // Faces arriving before bind has stored a listener are dropped.
        pendingTrc?.onFacesDetected(list)
    }

    override fun onBind(items: ItemContainer) {
        gestureHandler.setSelection(items)
    }

    override fun onEvent(snapshot: FaceAdjustmentParamSnapshot) {
        drawer.dispatchEvent(snapshot)
    }

    override fun onRelease() {
        drawer.clearAll()
    }

    override fun onStart() {
        // This does not create the editor; params are refreshed only once bind has run.
        if (editorLazy.isInitialized()) editorLazy.value.refreshParams()
    }

    override fun onStop() {
        gestureHandler.clearSelection()
    }

    /** Redo: the step undone last is applied to the face state again. */
    override suspend fun redo() {
        // Before bind, redo and undo do nothing.
        pendingEdit?.let { drawer.emit(it) }
    }

    /** Undo: the last step's values go back into the face state. */
    override suspend fun undo() {
        pendingEdit?.let { drawer.update(it) }
    }

    fun onAttach() {
    }

    /** The last rendered picture (null before the first render). */
    suspend fun bitmapSync(): Bitmap? = bitmap

    /** The warp the last render applied, kept as the page's history step. */
    val warpResult: WarpResult?
        get() = getEditor()

    fun getEditor(): WarpResult? =
        if (editorLazy.isInitialized()) {
            editorLazy.value.getRenderResult()
        } else {
            null
        }

    /**
     * Stores the listener and transform, hands the provider to the editor and
     * loads the view's current drawable into it when one can be converted.
     */
    fun bind(listener: FaceListener, provider: StyleProvider, transform: ImageTransform): ScreenCallbacks {
        pendingTrc = listener
        pendingEdit = transform
        val params = provider
        // Reading value here creates the editor, so bind always leaves one to close.
        val e = editorLazy.value
        e.withParamProvider(params)
        // With no drawable, or a null conversion, no bitmap is loaded and the editor keeps its
        // previous one.
        view.getCurrentDrawable()?.let {
            it.bitmap
        }?.let {
            e.updateBitmap(context, it)
        }
        return this
    }

    override fun onDestroy() {
        gestureHandler.releaseDragHandler()
        // The editor is closed only if it was created, so destroy never builds one just to close
        // it.
        if (editorLazy.isInitialized()) editorLazy.value.close()
    }

    override fun cancelDrag() {
        gestureHandler.releaseDragHandler()
    }

    override fun onDraw(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?) {
        // draw the edited bitmap if there is one, else the source image
        bitmap?.let { canvas.drawBitmap(it, matrix, null) } ?: run {
            if (wrapper != null) {
                wrapper.draw(canvas, matrix)
            }
        }
        // Handles are drawn after the image so they sit on top.
        gestureHandler.draw(canvas, matrix)
    }

    override fun onDetach() {
    }

    override fun onTouchConsumed(event: MotionEvent): Boolean = gestureHandler.handleTouch(event)

    override fun onInterceptTouch(event: MotionEvent): Boolean = gestureHandler.shouldInterceptTouch(event)

    override fun hasPendingChanges(): Boolean {
        return false
    }

    override fun onScroll(event: MotionEvent, x: Float, y: Float) {
    }

    override fun hitTest(x: Float, y: Float): Boolean = HitTester.hitTest(view, x, y)

    override fun onMove(event: MotionEvent, x: Float, y: Float) {
    }

    override fun onDrag(event: MotionEvent, x: Float, y: Float) {
    }
}
