/*
 * Connects a facial remodeling canvas view to an off-screen renderer and an undo history. Touch
 * interception and selection go to a CornerHandleOverlay, and undo, redo and reset go to a
 * DrawController created on first use. attach has to run before rendering: it binds the level
 * provider into the RenderGate, and until then level changes and getResultBitmap are only logged.
 * Level keys queued on the timeline drive the FacialRemodelingRenderTask. Each successful result
 * replaces resultBitmap and invalidates the view, and onDraw draws that bitmap or else the view's
 * image, then the overlay.
 */
package com.ralbenex.bodybeautify.controller.facialremodeling

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent
import androidx.collection.emptyIntObjectMap
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import unnamed.BaseCanvasView
import unnamed.BaseSession
import unnamed.CornerHandleOverlay
import unnamed.DrawController
import unnamed.FaceListener
import unnamed.FacialSession
import unnamed.FloatMapStore
import unnamed.HitTester
import unnamed.ImageCacheModel
import unnamed.ImageWrapper
import unnamed.ItemContainer
import unnamed.KeyedTask
import unnamed.LevelEntry
import unnamed.LevelEventSource
import unnamed.LogUtils2
import unnamed.OrgDrawProxyView
import unnamed.FacialRemodelingRenderParam
import unnamed.FacialRemodelingRenderTask
import unnamed.PaintSource
import unnamed.RenderGate
import unnamed.ToggleStateSource
import unnamed.TouchListener
import unnamed.reportException

class FacialRemodelingTouchDrawProxy(
    private val context: Context,
    private val view: OrgDrawProxyView,
    private val scope: CoroutineScope,
) : BaseSession, FacialSession, PaintSource,
    BaseCanvasView, ImageCacheModel.Listener {

    private val drawDelegate = lazy { createDrawController() }
    /**
     * The first reset, bindKey, undo, redo or getPainter call creates the controller.
     */
    private val drawController by drawDelegate

    private val touchHandler = CornerHandleOverlay(context, view, scope)
    /**
     * Starts with no provider, so isProviderInstalled is false until attach calls bind.
     */
    private val gate = RenderGate(null)
    /**
     * The renderer receives this same queue in createRenderer, so keys pushed here are the work it
     * consumes.
     */
    private val timeline = LevelEventSource(gate)
    private val renderer = lazy { createRenderer(this) }
    /**
     * Holds the model from attach only if it is also an ItemContainer. Otherwise this is null and
     * buildFacialResult reports no faces.
     */
    private var facialModel: ItemContainer? = null

    /**
     * Null until attach, so undo and redo do nothing before then.
     */
    private var pipeline: FloatMapStore? = null
    /**
     * The latest successful render. It stays null until the first success, and a failed render
     * leaves it unchanged.
     */
    private var resultBitmap: Bitmap? = null

    override fun onDetach() {
    }

    override fun onTouchBegin(motionEvent: MotionEvent) {
        super.onTouchBegin(motionEvent)
    }

    override fun onTouchMove(motionEvent: MotionEvent) {
        super.onTouchMove(motionEvent)
    }

    override fun onTouchEnd(motionEvent: MotionEvent) {
        super.onTouchEnd(motionEvent)
    }

    override fun onDragEnd(motionEvent: MotionEvent, x: Float, y: Float) {
        super.onDragEnd(motionEvent, x, y)
    }

    override fun onScroll(motionEvent: MotionEvent, x: Float, y: Float) {
        super.onScroll(motionEvent, x, y)
    }

    override fun onInterceptTouch(motionEvent: MotionEvent): Boolean {
        // The overlay alone decides interception. The base touch callbacks above only forward to
        // super.
        return touchHandler.shouldInterceptTouch(motionEvent)
    }

    override fun onTouchConsumed(motionEvent: MotionEvent): Boolean {
        return touchHandler.handleTouch(motionEvent)
    }

    override fun cancelDrag() {
        touchHandler.releaseDragHandler()
    }

    override fun onTranslate(x: Float, y: Float) {
        super.onTranslate(x, y)
    }

    override fun onLongPress(motionEvent: MotionEvent) {
    }

    override fun onLongPressEvent(motionEvent: MotionEvent) {
    }

    override fun onDrag(motionEvent: MotionEvent, x: Float, y: Float) {
    }

    override fun hitTest(x: Float, y: Float): Boolean {
        return HitTester.hitTest(view, x, y)
    }

    /**
     * Loading only when a provider is bound and at least one level is queued on the timeline.
     */
    fun isLoading(): Boolean {
        return gate.isProviderInstalled() && !timeline.isEmpty()
    }

    override fun getStrokeWidth(): Float {
        return super.getStrokeWidth()
    }

    override fun onGestureStart() {
    }

    override fun onClear() {
        touchHandler.clearSelection()
    }

    override fun onReset() {
        drawController.reset()
    }

    override fun bindKey(model: KeyedTask) {
        drawController.bindKey(model)
    }

    override fun bindItems(items: ItemContainer) {
        touchHandler.setSelection(items)
    }

    override suspend fun undo() {
        pipeline?.let { drawController.undo(it) }
    }

    override suspend fun redo() {
        pipeline?.let { drawController.redo(it) }
    }

    /** Whether a recorded step is not undone. */
    override fun hasPendingChanges(): Boolean = drawController.undoItems.isNotEmpty()

    override fun onLevelsChanged(levels: List<LevelEntry>) {
        // An empty list returns before the gate check, so nothing is logged.
        if (levels.isEmpty()) return
        if (!gate.isProviderInstalled()) {
            LogUtils2.w(
                "FacialRemodelingTouchDrawProxy",
                "requestRender ignored because render provider is not installed"
            )
            return
        }
        // All keys are queued before a single start. For example, three entries cause three pushes
        // and one start call.
        levels.forEach { timeline.push(it.key) }
        renderer.value.start(scope)
    }

    override fun onLevelChanged(level: Long) {
        if (!gate.isProviderInstalled()) {
            LogUtils2.w(
                "FacialRemodelingTouchDrawProxy",
                "requestRender ignored because render provider is not installed"
            )
            return
        }
        timeline.push(level)
        renderer.value.start(scope)
    }

    override fun getPainter(): ToggleStateSource = drawController

    override fun drawOverlay(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        super.drawOverlay(canvas, matrix, image)
    }

    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        // let returns Unit, which is never null, so the image fallback runs only when resultBitmap
        // is null. The overlay is drawn on top in both cases.
        resultBitmap?.let { canvas.drawBitmap(it, matrix, null) }
            ?: image?.draw(canvas, matrix)
        touchHandler.draw(canvas, matrix)
    }

    suspend fun buildFacialResult(): FacialRemodelingOperate.FaceEffectData {
        // Prefers the rendered result, then the view's current bitmap. With neither, width and
        // height are 0.
        val baseBitmap = resultBitmap ?: view.getCurrentDrawable()?.let {
            it.bitmap
        }
        val width = baseBitmap?.width ?: 0
        val height = baseBitmap?.height ?: 0
        val faces = facialModel?.getItems()?.toList().orEmpty()
        // With no pipeline, the result carries an empty map instead of loaded values.
        val map = pipeline?.loadAll() ?: return FacialRemodelingOperate.FaceEffectData(
            width, height, faces,
            emptyIntObjectMap()
        )
        return FacialRemodelingOperate.FaceEffectData(width, height, faces, map)
    }

    suspend fun getResultBitmap(): Bitmap? {
        if (!gate.isProviderInstalled()) {
            LogUtils2.w(
                "FacialRemodelingTouchDrawProxy",
                "getResultBitmap ignored because render provider is not installed"
            )
            return null
        }
        // A failed render is logged and gives null, so the caller never takes an older result for
        // this one.
        return try {
            // Any result that is not a success maps to null.
            val result = renderer.value.runOne()
            if (result is CoroutineConflateCycleTask.TaskSuccessResult) result.result else null
        } catch (e: CancellationException) {
            // Rethrown so that the catch-all below does not swallow coroutine cancellation.
            throw e
        } catch (e: Exception) {
            LogUtils2.logError("FacialRemodelingTouchDrawProxy", "getResultBitmap failed", e)
            null
        }
    }

    fun attach(
        configProvider: LevelEventSource.LevelListener,
        model: FaceListener,
        pipeline: FloatMapStore
    ): FacialSession {
        // The provider is bound first, so level callbacks that arrive after this point pass the
        // gate.
        gate.bind(configProvider)
        this.pipeline = pipeline
        facialModel = model as? ItemContainer
        // Reading renderer.value creates the renderer here. The off-screen helper and source
        // bitmap it captures stay unresolved until the renderer reads them.
        renderer.value.setFaceListener(model)
        renderer.value.setListener(object : CoroutineConflateCycleTask.TaskListener<FacialRemodelingRenderParam, Bitmap> {
            override fun onResult(result: CoroutineConflateCycleTask.TaskResult<FacialRemodelingRenderParam, Bitmap>) =
                onRenderResult(this@FacialRemodelingTouchDrawProxy, result)
        })
        // The proxy itself serves as the returned session.
        return this
    }

    override fun onDestroy() {
        // The check avoids creating a renderer only to stop it when attach never ran.
        if (renderer.isInitialized()) {
            renderer.value.stop()
        }
    }


    companion object {

        private fun createDrawController(): DrawController = DrawController()

        private fun createRenderer(proxy: FacialRemodelingTouchDrawProxy): FacialRemodelingRenderTask {
            // Both lazies resolve on the renderer's first use. If the view has no current drawable
            // by then, requireNotNull throws IllegalArgumentException with "no picture to render".
            return FacialRemodelingRenderTask(
                proxy.context,
                lazy { getOffScreenHelper(proxy) },
                lazy { requireNotNull(loadSourceBitmap(proxy)) { "no picture to render" } },
                proxy.timeline,
            )
        }

        // Reuses the helper cached on the view under its class name, creating and caching one if absent
        private fun getOffScreenHelper(proxy: FacialRemodelingTouchDrawProxy): OffScreenGLSurfaceHelper {
            val view = proxy.view
            val key = OffScreenGLSurfaceHelper::class.java.name
            val helper: OffScreenGLSurfaceHelper
            if (view.cacheMap.containsKey(key)) {
                val cached = view.cacheMap.get(key)
                if (cached is OffScreenGLSurfaceHelper) {
                    helper = cached
                } else {
                    // When the key holds something of another type, the mismatch is reported and a
                    // fresh helper is returned without being cached. Each such call therefore
                    // builds another helper.
                    reportException(
                        RuntimeException(
                            "key{$key} 重复了！ 需要的的是 " +
                                OffScreenGLSurfaceHelper::class.java.canonicalName +
                                " ,发现的是 " + cached
                        )
                    )
                    helper = OffScreenGLSurfaceHelper()
                }
            } else {
                helper = OffScreenGLSurfaceHelper()
                // The helper is cached only on this path, so the same view reuses it on later
                // calls.
                view.cacheMap.put(1, key, helper)
            }
            return helper
        }

        private fun loadSourceBitmap(proxy: FacialRemodelingTouchDrawProxy): Bitmap? {
            // Returns null when the view shows no drawable.
            return proxy.view.getCurrentDrawable()?.let { it.bitmap }
        }

        private fun onRenderResult(
            proxy: FacialRemodelingTouchDrawProxy,
            result: CoroutineConflateCycleTask.TaskResult<FacialRemodelingRenderParam, Bitmap>
        ) {
            if (result is CoroutineConflateCycleTask.TaskSuccessResult) {
                // Only successful results replace the bitmap; failures keep the previous one.
                proxy.resultBitmap = result.result
                // Invalidation makes onDraw pick up the new resultBitmap.
                proxy.view.invalidate()
            }
        }
    }

}
