/*
 * Runs a mesh-warp brush over the view's bitmap. Each drag is passed to the current
 * BaseMeshAction, which deforms the shared WarpMesh and invalidates the view. Every finished
 * stroke turns the snapshot provider captured at press into one history entry in resultQueue. The
 * level listener swaps the action and moves the progress slider to match its radius, while slider
 * callbacks set the radius and show or fade the brush indicator. onDraw renders the warped bitmap
 * through the action, and applyMeshToBitmap bakes the mesh into a new bitmap that becomes the
 * view's drawable.
 */
package com.ralbenex.bodybeautify.controller.thin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatorMutex
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.AndroidUiDispatcher
import com.ralbenex.bodybeautify.controller.thin.mesh.BaseMeshAction
import com.ralbenex.bodybeautify.controller.thin.mesh.ClassicalMeshAction
import com.ralbenex.bodybeautify.controller.thin.mesh.FreezeMeshAction
import com.ralbenex.bodybeautify.controller.thin.mesh.QuickMeshAction
import com.ralbenex.bodybeautify.controller.thin.mesh.RestoreMeshAction
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.BaseCanvasView
import unnamed.LayeredCache
import unnamed.BaseProcessor
import unnamed.BaseSession
import unnamed.BitmapLayer
import unnamed.CanvasDrawState
import unnamed.CanvasPool
import unnamed.ContentEmitter
import unnamed.HitTestUtil
import unnamed.ImageWrapper
import unnamed.LogUtils2
import unnamed.MeshWarpEffect
import unnamed.ObservableMatrix
import unnamed.OrgDrawProxyView
import unnamed.PaintSource
import unnamed.TargetProcessor
import unnamed.ThinToolState
import unnamed.TouchListener
import unnamed.WarpMesh

/**
 * 瘦型（网格变形）绘制执行器。
 *
 * ### 职责
 * | 职责 | 说明 |
 * |---|---|
 * | 网格维护 | 持有 [WarpMesh]，接收触摸事件后分派给 [BaseMeshAction] 执行局部变形 |
 * | 历史管理 | 每次笔画结束将快照推入 [resultQueue] |
 * | 网格渲染 | [drawMesh] 将网格变形结果绘制到画布 |
 */
class ThinShapeController(
    context: Context,
    private val view: OrgDrawProxyView,
    private val editor: ThinToolState,
    private val scope: CoroutineScope,
) : BaseSession, NodeProgressState.Listener, PaintSource, BaseCanvasView {

    /**
     * Set by onDragStart and read by onDragEnd, which runs it to build the history entry for that
     * stroke.
     */
    private var snapshotProvider: (() -> BaseProcessor)? = null
    private val meshState = WarpMesh()
    private val drawContext = CanvasDrawState(context)
    /**
     * Index to radius: index 0 gives 30f and index 2 gives 90f, the same formula as
     * progressToRadius; it is computed once at construction.
     */
    private val radius = (editor.getProgressState().currentIndexValue + 1) * 30f
    /**
     * Built eagerly because the quick, half-quick, freeze and restore actions all wrap it, and
     * createAction falls back to it.
     */
    private val classicalAction = ClassicalMeshAction(meshState, drawContext.density, view::invalidate)
    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG) }
    private val quickAction by lazy { QuickMeshAction(classicalAction) }
    /**
     * Levels 5 and 6 share this one instance, so it keeps a single radius across both modes.
     */
    private val freezeAction by lazy { FreezeMeshAction(context, classicalAction).also { it.radius = radius } }
    private val quickActionHalf by lazy { QuickMeshAction(classicalAction, 0.5f) }
    private val restoreAction by lazy { RestoreMeshAction(classicalAction) }
    /**
     * Lazy because currentAction is declared further down; an eager initializer would read that
     * field before it is assigned.
     */
    private val animState by lazy {
        AnimationState(initialValue = currentAction.getAlpha())
    }
    /**
     * A new mutate call cancels a running one, so a fresh indicator update interrupts a fade that
     * is still in progress.
     */
    private val mutex by lazy { MutatorMutex() }
    /**
     * Makes history pushes wait for one another, so the entries land in the order the strokes
     * ended.
     */
    private val pushMutex = Mutex()

    private var currentAction: BaseMeshAction = createAction(editor.getLevel())
    private var size = Size(view.width.toFloat(), view.height.toFloat())
    private val matrix = ObservableMatrix(view.getDrawMatrix())
    private val resultQueue = ContentEmitter<WarpMesh, BaseProcessor>()

    init {
        view.getCurrentDrawable()?.let { meshState.setBitmapSize(it.width, it.height, 10) } // 10: setBitmapSize's default (setBitmapSizeDefault)
        view.setDrawMatrix(matrix)
        editor.getProgressState().setListener(this)
        currentAction.radius = radius
        editor.setOnLevelChangedListener {
            currentAction = createAction(it)
            // Moves the slider to the new action's own radius, for example 90f / 30f - 1 = 2, so
            // the slider and the brush size stay in step.
            editor.getProgressState().moveToIndex(((currentAction.radius / 30f) - 1f).roundToInt())
            view.invalidate()
        }
    }

    /** 根据调节等级选择对应的网格操作策略 */
    private fun createAction(i: Int): BaseMeshAction {
        // Levels 5 and 6 differ only in freezeAction.paintMode, and any unknown level falls back
        // to the classical action.
        return when (i) {
            1 -> classicalAction
            2 -> quickAction
            3 -> quickActionHalf
            4 -> restoreAction
            5 -> freezeAction.also { it.paintMode = true }
            6 -> freezeAction.also { it.paintMode = false }
            else -> classicalAction
        }
    }

    /** 进度值换算为半径 */
    fun progressToRadius(progress: Float): Float = (progress + 1f) * 30f

    /** 半径换算为进度值 */
    fun radiusToProgress(radius: Float): Float = radius / 30f - 1f

    /**
     * Invalidates only when a dimension actually changes; onDraw passes size to the draw scope.
     */
    fun updateSize(i: Int, i2: Int) {
        if (size.width != i.toFloat() || size.height != i2.toFloat()) {
            size = Size(i.toFloat(), i2.toFloat())
            view.invalidate()
        }
    }

    override fun onDragStart(motionEvent: MotionEvent, f: Float, f2: Float) {
        // Captured before onPress so the provider is taken before the stroke starts moving the
        // mesh.
        snapshotProvider = currentAction.snapshot()
        currentAction.onPress(f, f2, this.matrix)
    }

    override fun onDrag(motionEvent: MotionEvent, f: Float, f2: Float) {
        currentAction.onDragMove(f, f2, matrix)
    }

    override fun onDragEnd(motionEvent: MotionEvent, f: Float, f2: Float) {
        currentAction.onHover(f, f2, matrix)
        // For the freeze action, the editor stays active only while the mesh holds at least one
        // path.
        if (currentAction is FreezeMeshAction) editor.setActive(!meshState.hasNoPath())
        if (editor.isHighlighted(editor.getLevel())) meshState.setChanged(true)
        // The provider runs off the main thread; entries are pushed on the main thread in stroke
        // order. A failing provider pushes BaseProcessor.empty(), so each stroke still adds one
        // history entry.
        snapshotProvider?.let { provider ->
            scope.launch(Dispatchers.Main, start = CoroutineStart.UNDISPATCHED) {
                // UNDISPATCHED starts this block right away, so each stroke asks for the lock in
                // the order strokes ended, and the mutex queues waiters in that order.
                pushMutex.withLock {
                    val result = withContext(Dispatchers.IO) { runCatching { provider() }.getOrElse { BaseProcessor.empty() } }
                    resultQueue.pushUndo(result)
                }
            }
        }
    }

    override fun cancelDrag() {
        // Ends the action without pushing any history entry.
        currentAction.onEnd()
    }

    /**
     * Publishes the mesh to the emitter, redraws, then recomputes the editor's active flag on the
     * main thread; refreshOnAppear does the same but calls update instead of emit.
     */
    suspend fun invalidateAfterUpdate() {
        resultQueue.emit(meshState)
        view.invalidate()
        withContext(Dispatchers.Main) {
            editor.setActive(!meshState.hasNoPath())
        }
    }

    suspend fun refreshOnAppear() {
        resultQueue.update(meshState)
        view.invalidate()
        withContext(Dispatchers.Main) {
            editor.setActive(!meshState.hasNoPath())
        }
    }

    override fun hitTest(f: Float, f2: Float): Boolean = HitTestUtil.contains(view, f, f2)

    override fun getPainter() = resultQueue

    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        // Non-bitmap layers draw directly with the given matrix. Bitmap layers go through the
        // Compose draw scope so the action can draw the mesh and its handles using this
        // controller's own matrix.
        if (image !is BitmapLayer) {
            image?.draw(canvas, matrix, paint)
            return
        }
        val bitmap = image.bitmap
        val f = drawContext
        f.canvasHolder.drawInto(canvas) {
            f.drawScope.draw(f.density, f.layoutDirection, this, size) {
                currentAction.drawMeshWithHandles(f.drawScope, bitmap, this@ThinShapeController.matrix, paint)
            }
        }
    }

    /** 历史记录中是否包含 [TargetProcessor]；检查失败时视为包含 */
    fun hasTargetItem(): Boolean {
        val items = resultQueue.undoItems
        // An empty history returns false before the type scan runs.
        if (items.isEmpty()) return false
        return runCatching { items.any { it is TargetProcessor } }.getOrDefault(true)
    }

    /** 将网格变形结果重绘到新的 Bitmap 上并提交 */
    fun applyMeshToBitmap() {
        LogUtils2.log("confirm")
        LogUtils2.log("meshState", meshState, view.getCurrentDrawable())
        val drawable = view.getCurrentDrawable() ?: return
        val bitmap = (drawable as? BitmapLayer)?.bitmap ?: return
        // The target takes the drawable's size; drawBitmapMesh maps the source bitmap onto it with
        // meshState.points, with no colors and zero offsets.
        val target = Bitmap.createBitmap(drawable.width, drawable.height, Bitmap.Config.ARGB_8888)
        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(target)
        canvas.drawBitmapMesh(
            bitmap,
            meshState.meshWidth, meshState.meshHeight,
            meshState.points, 0,
            null, 0,
            paint
        )
        view.setDrawable(ImageWrapper.fromBitmap(target))
        // The pooled canvas is given back only after the new drawable has been set.
        CanvasPool.recycleCanvas(canvas)
    }

    override fun onDetach() {
    }

    override fun clear() {
    }

    override fun onDragStarted(listener: NodeProgressState) {
        updateIndicator(true)
    }

    override fun onValueChanged(
        listener: NodeProgressState,
        f: Float,
        z: Boolean
    ) {
        // Same formula as progressToRadius; when z is true the indicator is shown at full alpha
        // and the fade is skipped.
        currentAction.radius = (f + 1) * 30
        if (z) {
            currentAction.onStartDrag()
            currentAction.setAlpha(1f)
            updateIndicator(false)
        }
    }

    override fun onDragStopped(listener: NodeProgressState) {
        updateIndicator(false)
    }

    /**
     * c = true shows the indicator at full alpha; c = false fades it from 1 to 0 over 2000 ms,
     * then stops the drag state and resets alpha to 1.
     */
    private fun updateIndicator(c: Boolean) {
        // 输出日志时临时替换日志状态，结束后若未被改动则恢复
        val state = LogUtils2.state
        val a = state.offset
        val py = state.count
        if (state.isEnabled) {
            val previousX: Int
            val previousY: Int
            synchronized(state) {
                previousX = state.offset
                previousY = state.count
            }
            state.offset = a
            state.count = py
            try {
                LogUtils2.logDetail(
                    "updateIndicateCircleVisible", c, currentAction.getAlpha(),
                    currentAction.isActive(), animState.value, animState.isRunning
                )
            } finally {
                synchronized(state) {
                    if (state.offset == a && state.count == py) {
                        state.offset = previousX
                        state.count = previousY
                    }
                }
            }
        }
        scope.launch(context = AndroidUiDispatcher.Main) {
            mutex.mutate {
                if (c) {
                    currentAction.onStartDrag()
                    currentAction.setAlpha(1f)
                    currentAction.invalidate()
                } else {
                    // No fade runs when the action is not active.
                    if (!currentAction.isActive()) return@mutate
                    // Snaps the value to 1 first, so every fade starts from full opacity.
                    if (animState.value != 1f) animState.animateTo(1f, snap())
                    animState.animateTo(
                        0f,
                        tween(2 * 1000),
                        sequentialAnimation = currentAction.getAlpha() != 1f
                    ) {
                        currentAction.setAlpha(value)
                        currentAction.invalidate()
                    }
                    // Reached only when the fade finishes; if a newer mutate cancels it, animateTo
                    // throws and these resets are skipped.
                    currentAction.stopDrag()
                    currentAction.setAlpha(1f)
                    currentAction.invalidate()
                }
            }
        }
    }

    suspend fun captureState(): LayeredCache<*, *> {
        // Packs the bitmap size, the mesh grid size and the points array into a MeshWarpEffect
        // state.
        return MeshWarpEffect().apply {
            saveValue(
                MeshWarpEffect.MeshState(
                    meshState.bitmapWidth, meshState.bitmapHeight,
                    meshState.meshWidth,
                    meshState.meshHeight,
                    meshState.points,
                )
            )
        }
    }

    // ==================== 提交/撤销 ====================

    fun canUndo(): Boolean = meshState.isChanged()

    // ==================== 变换矩阵 ====================

    override fun applyTransform() {
        // Hands the view a copy, so later changes to the observable matrix do not reach it until
        // this is called again.
        view.setDrawMatrix(Matrix(matrix))
    }
}
