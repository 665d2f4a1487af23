/*
 * Drives the liquify editing screen. It lazily builds a mesh tool sized to the displayed bitmap,
 * forwards touch gestures to it, and draws the warped bitmap over the photo view, with an optional
 * grid. The top bar's flags follow the tool's history through observeStates. The photo view's
 * transform is wrapped in an ObservableMatrix, so each pan or zoom is pushed back into the tool.
 * Applying renders the mesh off the main thread, swaps the view's content and adds a MeshRecord
 * before the base class continues, and hiding the screen drops the tool, so requireLiquifyTool
 * must run again before gestures or drawing have any effect.
 */
package com.ralbenex.newphotofix.controller.liquify

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.SparseArray
import android.view.MotionEvent

import androidx.compose.ui.geometry.Size
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.tutorial.TutorialDetailFragment
import com.ralbenex.tutorial.dialog.TutorialDetailDialog

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.CanvasDrawState
import unnamed.GestureListener
import unnamed.Haptics
import unnamed.ImageFixActions
import unnamed.MeshRecord
import unnamed.ObservableMatrix
import unnamed.StatefulFragment

class LiquifyController(val lifecycleOwner: LifecycleOwner) : StatefulFragment(),
    GestureListener.GestureDefaults, ObservableMatrix.ChangeListener, PhotoFixView.Listener, ImageFixActions {

    override fun isDoubleTapEnabled(): Boolean {
        return false
    }

    override fun onLongPress() {}

    // The top bar's states are the history flags: A undo, B redo, C any change, D edited.
    override fun canRedo2(): Boolean {
        return isFlagB()
    }

    override fun hasNoUndo(): Boolean {
        return isFlagD()
    }

    override fun canUndo(): Boolean {
        return isFlagA()
    }

    override fun hasClipContent(): Boolean = isFlagC()

    // Liquify has no reset button; help is its tutorial; the bar keeps its tools.
    override val isUndoEnabled: Boolean get() = false

    override val isLocked: Boolean get() = true

    override val isPreviewing: Boolean get() = false

    override fun canRedo(): Boolean = false

    override fun onFinish(vibrate: Boolean) {}

    override fun onDestroyed() = showTutorial()

    /**
     * An item counts as applied only when a tool exists and has at least one step to undo.
     */
    override fun isItemApplied(): Boolean = liquifyTool?.isUndoAvailable() == true

    override fun applyItem() {
        liquifyTool?.let { applyLiquify(it) }
    }

    /**
     * Undoes one tool step. The vibration fires only when canUndo reports a step, but the undo
     * call and the redraw run either way on the activity scope.
     */
    override fun onPause() {
        if (isBusy()) return
        if (canUndo()) Haptics.vibrate(100L)
        activityScope.launch {
            liquifyTool?.undo()
            invalidate()
        }
    }

    /**
     * Same pattern as onPause for one redo step, with the vibration gated on canRedo2.
     */
    override fun onStart() {
        if (isBusy()) return
        if (canRedo2()) Haptics.vibrate(100L)
        activityScope.launch {
            liquifyTool?.redo()
            invalidate()
        }
    }

    /**
     * While z is true the original bitmap is shown, and drawOverlay and drawLiquifyMesh then skip
     * the mesh and draw the view's plain content.
     */
    override fun onExit(z: Boolean) {
        if (isBusy()) return
        if (z) Haptics.vibrate(100L)
        getImageFixContent().setShowOriginal(z)
        invalidate()
    }

    override fun showTutorial() {
        getBinding()?.imageFixFragment?.start(TutorialDetailFragment.newInstance(baseSign = getSavedKey()))
    }

    override fun onExitRequested() {
        if (isBusy()) return
        super.onExitRequested()
    }

    /**
     * With steps to undo, the edit is applied and unlock 9 is recorded. When the tool has mask
     * operations and the first check passes, that happens inside a coroutine and only if
     * checkUnlockWithIds returns false. Without a tool or history the screen just asks to exit.
     * Busy returns false; every other path returns true.
     */
    override fun tryUnlock(): Boolean {
        if (isBusy()) return false
        val tool = liquifyTool
        if (tool != null && tool.isUndoAvailable()) {
            if (tool.hasMaskOps() && UnlockHelper.checkUnlockByTypeNoActivity(9, false)) {
                activityScope.launch {
                    if (!UnlockHelper.checkUnlockWithIds(9, intArrayOf(1))) {
                        UnlockHelper.dismissAll()
                        UnlockHelper.recordUnlock(9)
                        applyLiquify(tool)
                    }
                }
                return true
            }
            UnlockHelper.dismissAll()
            UnlockHelper.recordUnlock(9)
            applyLiquify(tool)
            return true
        }
        onExitRequested()
        return true
    }

    override fun onMove(event: MotionEvent, motionX: Float, motionY: Float) {
        liquifyTool?.dispatchTouchMove(motionX, motionY)
    }

    override fun onPan(event: MotionEvent, distanceX: Float, distanceY: Float) {
        liquifyTool?.dispatchPan(distanceX, distanceY)
    }

    override fun onPress(x: Float, y: Float) {
        liquifyTool?.dispatchPress(x, y)
    }

    override fun onDown(event: MotionEvent, downX: Float, downY: Float) {
        // The transform is refreshed before the tap so the tool maps the down point with the
        // current pan and zoom.
        liquifyTool?.setMatrix(getImageFixContent().getTransform())
        liquifyTool?.dispatchTap(downX, downY)
    }

    /**
     * Always returns true, so the event counts as handled even when busy or dropped. After each
     * event that passes through, the tool is told something changed.
     */
    override fun handleGesture(event: MotionEvent): Boolean {
        if (isBusy()) return true
        if (cancelPending) {
            if (event.actionMasked != MotionEvent.ACTION_DOWN) {
                return true
            }
            cancelPending = false
        }
        setEventConsumed(touchHelper.handleTouch(event, false))
        liquifyTool?.notifyChanged()
        return true
    }

    override fun drawOverlay(canvas: Canvas) {
        val photoView = getImageFixContent()
        // When the original is shown or work is running, only the plain content is drawn.
        if (!photoView.isShowOriginal() && !isBusy()) {
            val controller = liquifyTool ?: return
            val drawHelper = obtainDrawHelper()
            val canvasSize = Size(canvas.width.toFloat(), canvas.height.toFloat())

            // Let the tool draw through Compose's DrawScope onto the given Android canvas.
            drawHelper.getCanvasHolder().drawInto(canvas) {
                drawHelper.getDrawScope().draw(
                    drawHelper.getDensity(),
                    drawHelper.getLayoutDirection(),
                    this,
                    canvasSize
                ) {
                    // drawTool receives the cached ContentDrawScope, and any drawContent call on
                    // it draws the warped bitmap through drawLiquifyMesh.
                    controller.drawTool(
                        obtainContentDrawScope(),
                        getImageFixContent().getTransform()
                    )
                }
            }
            return
        }
        photoView.drawContent(canvas)
    }

    override fun onInitialized() {
        super.onInitialized()
        // Each initialisation resets the hint memory and restoreHintCount, then swaps the view's
        // transform for an ObservableMatrix copy whose changes reach onChanged.
        shownHints.clear()
        restoreHintCount = 3
        setFlagC(false)
        getImageFixContent().let { photoLayer ->
            val matrix = ObservableMatrix(photoLayer.getTransform())
            matrix.setListener(this)
            photoLayer.setTransform(matrix)
        }
        val ctx = getContext() ?: return
        TutorialDetailDialog.checkShow(lifecycleOwner.lifecycleScope, ctx, getSavedKey())
    }

    /**
     * Clears the history flags and drops the tool and draw helper, so the next session builds a
     * fresh mesh through requireLiquifyTool.
     */
    override fun onDisplayHide() {
        super.onDisplayHide()
        liquifyTool?.hideGuide()
        setFlagA(false)
        setFlagB(false)
        setFlagD(false)
        liquifyTool = null
        replaceDrawHelper(null)
        getImageFixContent().copyMatrix()
        invalidate()
    }

    fun applyLiquify(tool: LiquifyController2) {
        MessageBus.INSTANCE.showLoad(null, false)
        // The mesh is rendered off the main thread. Content and records are then replaced on Main,
        // and super.tryUnlock() runs only after the record is added.
        activityScope.launch(Dispatchers.Default) {
            try {
                val bitmap = tool.renderMesh(getImageFixContent().displayContent)
                withContext(Dispatchers.Main) {
                    getImageFixContent().setContent(bitmap)
                    val snapshot = tool.getMeshSnapshot()
                    // The record takes the snapshot's parts in the order third, first, second,
                    // followed by the rendered bitmap's width and height.
                    ImageFixDelegate.operations.add(
                        MeshRecord(
                            snapshot.third,
                            snapshot.first,
                            snapshot.second,
                            bitmap.width,
                            bitmap.height
                        )
                    )
                    super.tryUnlock()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onExitRequested()
                }
            }
        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }
    }

    override fun onTouchInterrupted(event: MotionEvent) {
        super.onTouchInterrupted(event)
        if (!cancelPending) {
            // End the running gesture so the touch helper does not keep a dangling pointer.
            val copy = MotionEvent.obtain(event)
            if (touchHelper.isGestureActive()) {
                copy.action = MotionEvent.ACTION_UP
            } else {
                copy.action = MotionEvent.ACTION_CANCEL
            }
            touchHelper.handleTouch(copy, false)
            copy.recycle()
            // From here on, handleGesture drops everything up to the next ACTION_DOWN.
            cancelPending = true
        }
    }

    override fun onFling(distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    // ObservableMatrix.ChangeListener

    override fun onChanging(v: Matrix) {}

    /**
     * The tool gets the settled matrix here; onChanging ignores intermediate values.
     */
    override fun onChanged(photo: Matrix) {
        liquifyTool?.setMatrix(photo)
    }

    fun isEditable(): Boolean {
        return true
    }

    /**
     * Without a tool the base class decides; otherwise mask operations give -1 and anything else
     * gives 1.
     */
    override fun getUnlockState(): Int {
        val tool = liquifyTool ?: return super.getUnlockState()
        return if (tool.hasMaskOps()) -1 else 1
    }

    private fun notifyFinish() {
        finishDisplay()
    }

    private fun invalidatePhotoView() {
        getBinding()?.photoFixView?.invalidate()
    }

    private fun createTouchHelper(): GestureListener {
        return GestureListener(this)
    }

    private fun createHintCache(): SparseArray<Boolean> {
        return SparseArray()
    }

    private fun createStrokePaint(): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            this.strokeJoin = Paint.Join.ROUND
            this.strokeCap = Paint.Cap.ROUND
            this.style = Paint.Style.STROKE
            this.color = Color.GRAY
            this.strokeWidth = 1f
        }
    }

    // Set once a touch was interrupted; events are dropped until the next ACTION_DOWN.
    private var cancelPending: Boolean = false
    /**
     * Built over drawHelper's DrawScope; replaceDrawHelper clears it so it never outlives the
     * helper it delegates to.
     */
    private var contentDrawScope: ContentDrawScope? = null
    private var drawHelper: CanvasDrawState? = null

    val shownHints: SparseArray<Boolean> by lazy {
        createHintCache()
    }

    // Remaining times the "restore disabled" hint is shown before it is only dismissed.
    private var restoreHintCount: Int = 3

    private val strokePaint: Paint by lazy {
        createStrokePaint()
    }

    private val touchHelper: GestureListener by lazy {
        createTouchHelper()
    }

    private var liquifyTool: LiquifyController2? = null

    private fun obtainDrawHelper(): CanvasDrawState {
        var drawHelper = drawHelper
        if (drawHelper == null) {
            // Falls back to the application context when none is attached, so drawing still gets
            // density and layout direction.
            drawHelper = CanvasDrawState(getContext() ?: AppUtils.getApplication())
            replaceDrawHelper(drawHelper)
        }
        return drawHelper
    }

    private fun dismissFragmentHint() {
        val fr = getBinding()?.imageFixFragment ?: return
        fr.hideHint()
    }

    fun createContentDrawScope(): ContentDrawScope {
        val scope = obtainDrawHelper().getDrawScope()
        // Every DrawScope call goes to the helper's scope; only drawContent is added, and it draws
        // the liquify mesh.
        return object : ContentDrawScope, DrawScope by scope {
            override fun drawContent() {
                drawLiquifyMesh(this)
            }
        }
    }

    fun drawLiquifyMesh(scope: DrawScope) {
        val canvas = scope.drawContext.canvas.nativeCanvas
        val photoView = getImageFixContent()
        if (!photoView.isShowOriginal() && !isBusy()) {
            val controller = liquifyTool ?: return

            val transform = photoView.getTransform()
            // The save count lets the finally block undo the concat and clip even if drawing
            // throws.
            val saveCount = canvas.save()
            canvas.concat(transform)
            try {
                // The clip is in image coordinates because it follows the concat, so warped
                // vertices cannot paint outside the bitmap's bounds.
                canvas.clipRect(
                    0,
                    0,
                    photoView.displayContent.width,
                    photoView.displayContent.height
                )
                // Android requires the vertex array to hold at least (cols + 1) × (rows + 1) x,y
                // pairs; with 20 × 20 cells that is 882 floats.
                canvas.drawBitmapMesh(
                    photoView.displayContent,
                    controller.getGridCols(),
                    controller.getGridRows(),
                    controller.getVerts(),
                    0,
                    null,
                    0,
                    null
                )
                if (controller.isMeshShown()) {
                    // Divides by the zoom so the grid stays one screen pixel wide; at scale 4 the
                    // stroke is 0.25 in image units.
                    strokePaint.strokeWidth = 1.0f / getScaleX(photoView.getTransform())
                    canvas.drawPath(controller.getMeshPath(), strokePaint)
                }
            } finally {
                canvas.restoreToCount(saveCount)
            }
            return
        }
        photoView.drawContent(canvas)
    }

    fun prepare() {}

    /**
     * Passing null forces obtainDrawHelper to build a new helper on next use.
     */
    fun replaceDrawHelper(drawHelper: CanvasDrawState?) {
        this.drawHelper = drawHelper
        contentDrawScope = null
    }

    /**
     * A step's first request shows its hint for five seconds; later requests for the same step
     * hide whatever hint is showing.
     */
    fun showStepHint(step: Int) {
        if (markHintShown(step)) {
            showHintMessage(getHintRes(step))
        } else {
            dismissFragmentHint()
        }
    }

    fun showHintMessage(@StringRes messageRes: Int) {
        getBinding()?.imageFixFragment?.showHint(messageRes, 5.toDuration(DurationUnit.SECONDS))
    }

    /**
     * Returns true only the first time a step is seen since the last onInitialized.
     */
    fun markHintShown(step: Int): Boolean {
        if (shownHints.get(step) == true) {
            return false
        }
        shownHints.put(step, true)
        return true
    }

    @StringRes
    fun getHintRes(step: Int): Int {
        // Steps 0 and 1 share one hint, and 4 and any unlisted step fall through to the restore
        // enabled hint.
        return when (step) {
            0, 1 -> R.string.imagefix_liquify_curved_twist_hint
            2 -> R.string.imagefix_liquify_swell_hint
            3 -> R.string.imagefix_liquify_turn_hint
            5 -> com.ralbenex.commont.R.string.thin_face_body_tip_five
            6 -> com.ralbenex.commont.R.string.thin_face_body_tip_six
            else -> R.string.imagefix_liquify_restore_enabled_hint
        }
    }

    fun obtainContentDrawScope(): ContentDrawScope {
        var scope = contentDrawScope
        if (scope == null) {
            scope = createContentDrawScope()
            contentDrawScope = scope
        }
        return scope
    }

    override fun getSavedKey(): String {
        // Key passed to the tutorial fragment and dialog so they show this screen's content.
        return "液化"
    }

    fun requireLiquifyTool(): LiquifyController2 {
        // Returns the existing tool or builds one with a mesh sized to the displayed bitmap, syncs
        // its matrix, ties the flags to its history, and shows the current mode's hint before
        // storing it.
        return liquifyTool ?: LiquifyController2 { invalidatePhotoView() }.initMesh(
            getImageFixContent().displayContent.width,
            getImageFixContent().displayContent.height
        ).apply {
            setMatrix(getImageFixContent().getTransform())
            observeStates(lifecycleOwner) {
                // The top bar's flags follow the tool's history, as UndoController.syncFlags sets them.
                setFlagA(isUndoAvailable())
                setFlagB(isRedoAvailable())
                setFlagD(isUndoAvailable() || isRedoAvailable())
            }
            handleModeChange(getMode(), this)
            liquifyTool = this
        }
    }

    /**
     * Returns true when the mode is restore (4) but there is nothing to restore yet.
     */
    fun handleModeChange(type: Int, controller: LiquifyController2): Boolean {
        // Restore with nothing to undo. The post-decrement hands back the old count: with 3 the
        // hint shows for values 3, 2 and 1, and on the fourth attempt 0 only dismisses it.
        if (type == 4 && !controller.isUndoAvailable()) {
            val remaining = restoreHintCount--
            if (remaining > 0) {
                showHintMessage(R.string.imagefix_liquify_restore_disabled_hint)
            } else {
                dismissFragmentHint()
            }
            return true
        }
        // Any other mode, or restore with history, shows that mode's hint once.
        showStepHint(type)
        return false
    }
}
