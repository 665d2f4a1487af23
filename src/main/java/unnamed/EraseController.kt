/*
 * Implements an erase tool that routes pointer gestures to an EraseProxy, paints the erased
 * content, and shows a magnifier lens around the finger while a stroke is dragged. touchState (a
 * PointerGestureTracker) receives raw pointer events in awaitPointerInput and calls back into the
 * ToolListener overrides, which forward to eraseProxy and move the lens. resolveLayer supplies the
 * EraseControllerContent whose slider values become the proxy's brush. onStart must run before
 * gestures are delivered, because it registers the listener and creates the proxy; onStop detaches
 * and drops the proxy.
 */
package unnamed

import android.graphics.drawable.Drawable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.unit.Dp
import com.ralbenex.commont.widget.compose.slider.TextSliderInteraction
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import com.telsatec.oneclickcutout.R
import com.telsatec.oneclickcutout.controller.erase.EraseControllerContent
import com.telsatec.oneclickcutout.controller.erase.EraseProxy
import kotlin.math.roundToInt

open class EraseController(source: ControllerSource2, renderer: CutoutRenderer) : AbstractCutoutTool(
    source, renderer
), PointerGestureTracker.ToolListener {
    /**
     * Assigned by resolveLayer and kept after onStop; while null, calls that only use ?. on it do
     * nothing.
     */
    var eraseController: EraseControllerContent? = null
    /**
     * Created lazily by getOrCreateEraseProxy and set back to null in onStop. While null, draw
     * falls back to session.onDraw and gesture callbacks reach no proxy.
     */
    var eraseProxy: EraseProxy? = null
    val touchState: PointerGestureTracker by lazy { PointerGestureTracker() }
    /**
     * Assigned once in init, so it is ready before any onStart or draw call uses it.
     */
    val maskRenderer: Magnifier

    init {
        val context = renderer.context
        // Converts 7dp to pixels with the renderer's density, so at density 3 the Magnifier
        // receives 21px.
        val dimen = with(renderer.density) {
            Dp(7f).toPx()
        }
        maskRenderer = Magnifier(
            context,
            dimen,
            Color.White,
            Color(0xFFEDEEEF)
        )
    }

    override fun onGestureFinish() {
        eraseProxy?.apply {
            onGestureFinish()
        }
    }

    override fun onDragEnd(change: PointerInputChange) {
        // Undoes the setHidden(true) from onDragStart once the stroke ends.
        eraseController?.setHidden(false)
        eraseProxy?.apply {
            onDragEnd(change)
        }
        // Moves the lens to the last pointer position of the stroke.
        updateMaskPosition(change.position.packedValue)
    }

    override fun onGestureBegin() {
        eraseProxy?.apply {
            onGestureBegin()
        }
    }

    override fun onCancel() {
        eraseProxy?.apply {
            onCancel()
        }
    }

    override fun onHover(change: PointerInputChange) {
        super.onHover(change)
    }

    override fun onPrepare() {
        eraseController?.let {
            // Each call flips visibility, so two calls in a row leave it unchanged.
            it.setVisible(!it.isVisible())
        }
    }

    override fun onPressAt(position: Long) {
        eraseProxy?.apply {
            onPressAt(position)
        }
    }

    override fun onDragMove(change: PointerInputChange) {
        eraseProxy?.onDragMove(change)
        updateMaskPosition(change.position.packedValue)
    }

    override fun onStart() {
        // Reattaches the slider callback that onStop clears, so slider changes reach this tool
        // again.
        eraseController?.setSliderListener(::sliderInteractionChange)
        eraseController?.setVisible(true)
        touchState.apply {
            setListener(this@EraseController)
        }
        // Creates the proxy if onStop discarded it, then attaches it. The lens stroke width below
        // reads the same instance's brush size.
        getOrCreateEraseProxy().onAttach()
        maskRenderer.updateStrokeWidth(getOrCreateEraseProxy().brush.size)
    }

    override fun onDragStart(change: PointerInputChange) {
        // Hides the controller content while a stroke is dragged; onDragEnd shows it again.
        eraseController?.setHidden(true)
        eraseProxy?.apply {
            onDragStart(change)
        }
        // Resyncs the lens width at each stroke start, in case the brush size changed since
        // onStart.
        maskRenderer.updateStrokeWidth(getOrCreateEraseProxy().brush.size)
        updateMaskPosition(change.position.packedValue)
    }

    /**
     * With no proxy, drawing goes to the session. While dragging, the content is drawn once
     * normally, then again magnified inside the lens, then the indicator drawable is drawn over
     * the lens. Otherwise only the content is drawn.
     */
    override fun draw(scope: DrawScope) {
        val proxy = eraseProxy
        if (proxy == null) {
            session.onDraw(scope)
            return
        }
        if (touchState.isDragging()) {
            val magnifier = maskRenderer
            val nativeCanvas = scope.drawContext.canvas.nativeCanvas
            drawProxy(scope, proxy)
            // Magnified copy of the content around the touch point, clipped to the lens
            val lensSave = nativeCanvas.save()
            // The transforms apply in reverse order: scale about the touch point, shift the touch
            // point to the lens center, then offset the whole lens. With scale 2, a point 10px
            // right of the touch point lands 20px right of the lens center.
            nativeCanvas.translate(magnifier.drawOffsetX, magnifier.drawOffsetY)
            try {
                nativeCanvas.clipPath(magnifier.shape.path)
                nativeCanvas.translate(
                    magnifier.shape.centerX - magnifier.touchPoint.x,
                    magnifier.shape.centerY - magnifier.touchPoint.y
                )
                nativeCanvas.scale(
                    magnifier.scale,
                    magnifier.scale,
                    magnifier.touchPoint.x,
                    magnifier.touchPoint.y
                )
                // Fills the clipped lens with the magnifier paint first, so areas left uncovered
                // by the content show that paint and not the normal view underneath.
                nativeCanvas.drawPaint(magnifier.paint)
                drawProxy(scope, proxy)
            } finally {
                // Restoring in finally resets the clip and transforms even if drawing throws, so
                // later drawing is not left clipped to the lens.
                nativeCanvas.restoreToCount(lensSave)
            }
            // Indicator drawn on top of the lens
            val indicatorSave = nativeCanvas.save()
            nativeCanvas.translate(magnifier.drawOffsetX, magnifier.drawOffsetY)
            try {
                if (magnifier.showContent) {
                    val drawable: Drawable? = magnifier.drawable
                    if (drawable != null) {
                        // The drawable is scaled about its own bounds center only when
                        // contentScale is positive; zero or negative leaves it at its own size.
                        if (magnifier.contentScale > 0f) {
                            nativeCanvas.scale(
                                magnifier.contentScale,
                                magnifier.contentScale,
                                drawable.bounds.exactCenterX(),
                                drawable.bounds.exactCenterY()
                            )
                        }
                        drawable.draw(nativeCanvas)
                    }
                }
            } finally {
                nativeCanvas.restoreToCount(indicatorSave)
            }
        } else {
            drawProxy(scope, proxy)
        }
    }

    override fun onStop() {
        // Reverses onStart: removes the slider and tracker listeners, detaches the proxy and drops
        // it, so the next onStart builds a new one.
        eraseController?.clearSliderListener()
        touchState.apply {
            setListener(null)
        }
        eraseProxy?.apply {
            onDetach()
        }
        eraseProxy = null
    }

    override fun hitTest(position: Long): Boolean {
        // With no proxy, every position misses.
        return eraseProxy?.hitTest(position) ?: return false
    }

    /**
     * Returns the cached controller if one exists. Otherwise it reuses the instance stored in
     * model.keyValues under this class name, or creates and stores one. If the key holds another
     * type, the error is reported and a fresh, unstored instance is used.
     */
    override fun resolveLayer(model: OneClickCutoutViewModel): CutoutLayerHost {
        if (eraseController != null) return eraseController!!
        val kw = EraseControllerContent::class.java.name
        val obj: EraseControllerContent = if (model.keyValues.containsKey(kw)) {
            val obj2 = model.keyValues[kw]
            if (obj2 is EraseControllerContent) {
                obj2
            } else {
                val error = RuntimeException("key{${kw}} 重复了！ 需要的的是 ${EraseControllerContent::class.java.canonicalName} ,发现的是 $obj2")
                reportException(error)
                EraseControllerContent()
            }
        } else {
            EraseControllerContent().apply {
                model.keyValues[kw] = this
            }
        }
        eraseController = obj
        // An existing proxy receives the controller's sliderValues as its brush, so later slider
        // edits reach the same object the proxy uses.
        eraseProxy?.let {
            it.brush = obj.sliderValues
        }
        obj.setSliderListener(::sliderInteractionChange)
        return obj
    }

    /**
     * First waits for a touch that is held past the press timeout or moved beyond the slop while
     * canDragAt allows it; a finished gesture with no such move becomes a press. Then it follows
     * the stroke until the tracker reports the gesture finished. Any event with several pointers
     * goes to the session.
     */
    override suspend fun AwaitPointerEventScope.awaitPointerInput() {
        val scope = this
        val tracker = touchState
        // Listens in the Initial pass and accepts consumed downs, so the tool sees the touch
        // before other handlers can consume it.
        val firstDown = awaitFirstDown(
            requireUnconsumed = false,
            pass = PointerEventPass.Initial
        )
        // The proxy is read once, so a later change to eraseProxy does not change which proxy
        // receives onCancel in the final cleanup.
        val proxy = eraseProxy
        proxy?.startTouch(firstDown.position)
        try {
            tracker.begin()
            val longPressTimeout = tracker.pressTimeout()
            // Squared distances are compared, so no square root is needed: with a squared slop of
            // 64, a move of (5,6) gives 61 and keeps waiting, while (6,6) gives 72 and can start a
            // stroke.
            val touchSlop = tracker.touchSlopSquared()
            var pendingStroke: Pair<PointerInputChange, PointerInputChange>? = null
            // Wait until the pointer has been held or moved far enough to start a stroke
            val firstEvent = awaitPointerEvent()
            tracker.resetEvents()
            if (!tracker.isCanceled(firstEvent)) {
                tracker.track(firstEvent)
                val down = firstEvent.changes.firstOrNull { it.changedToDownIgnoreConsumed() }
                if (down != null) {
                    while (true) {
                        val event = awaitPointerEvent()
                        if (tracker.isCanceled(event)) break
                        tracker.track(event)
                        // A non-move event or a second pointer ends the wait without starting a
                        // stroke.
                        if (event.type != PointerEventType.Move || event.changes.size != 1) break
                        val change = event.changes.first()
                        if ((change.uptimeMillis - down.uptimeMillis > longPressTimeout ||
                                    (change.position - down.position).getDistanceSquared() > touchSlop) &&
                            tracker.canDragAt(change.position)
                        ) {
                            pendingStroke = down to change
                            break
                        }
                        tracker.recordMove(change)
                        if (tracker.isFinished(scope)) {
                            // The gesture ended before reaching the hold time or the slop, so it
                            // counts as a press at the original down position.
                            tracker.pressAt(down.position)
                            break
                        }
                    }
                }
            }
            if (tracker.isFinished(scope)) {
                tracker.finish()
                // Returning here still runs the outer finally, which cancels the proxy and clears
                // hiding and auxiliary lines.
                return
            }
            try {
                pendingStroke?.let {
                    // Replays the buffered pair so the stroke begins at the original down point,
                    // not at the point where the slop was crossed.
                    tracker.startDrag(it.first)
                    tracker.drag(it.second)
                }
                var in_long_press = false
                val allow_press = false
                while (true) {
                    val event = awaitPointerEvent()
                    if (tracker.isCanceled(event)) break
                    if (event.changes.size != 1) {
                        // Several pointers: hand the event over to the session
                        if (tracker.isDragging()) {
                            // If the dragging pointer is still present, the stroke ends cleanly at
                            // its position; otherwise it is cancelled.
                            val active = event.changes.firstOrNull {
                                it.id == tracker.dragPointerId()
                            }
                            if (active == null) {
                                tracker.cancelDrag()
                            } else {
                                tracker.endDrag(active)
                            }
                        }
                        // Runs once per gesture: the first multi-pointer event cancels the proxy's
                        // touch and turns on the auxiliary lines, and later ones only forward
                        // events.
                        if (!in_long_press) {
                            proxy?.onCancel()
                            session.auxiliaryLines.setActive(true)
                            in_long_press = true
                        }
                        session.handlePointerEvent(event)
                    } else {
                        if (tracker.isDragging()) {
                            // A release ends the stroke with that change; any other single-pointer
                            // event extends it.
                            if (event.type == PointerEventType.Release) {
                                tracker.endDrag(event.changes.first())
                            } else {
                                tracker.drag(event.changes.first())
                            }
                        } else if (allow_press) {
                            val cc = event.changes.first()
                            if (!cc.changedToUp()) {
                                if (!tracker.startsDragImmediately()) {
                                    val holdTimeout = tracker.pressTimeout()
                                    val slop = tracker.touchSlopSquared()
                                    var stroke: Pair<PointerInputChange, PointerInputChange>? = null
                                    while (true) {
                                        val moveEvent = awaitPointerEvent()
                                        if (tracker.isCanceled(moveEvent)) break
                                        tracker.track(moveEvent)
                                        if (moveEvent.type != PointerEventType.Move || moveEvent.changes.size != 1) break
                                        val change = moveEvent.changes.first()
                                        if ((change.uptimeMillis - cc.uptimeMillis > holdTimeout ||
                                                    (change.position - cc.position).getDistanceSquared() > slop) &&
                                            tracker.canDragAt(change.position)
                                        ) {
                                            stroke = cc to change
                                            break
                                        }
                                        tracker.recordMove(change)
                                        if (tracker.isFinished(scope)) break
                                    }
                                    stroke?.let {
                                        tracker.startDrag(it.first)
                                        tracker.drag(it.second)
                                    }
                                } else {
                                    tracker.startDrag(cc)
                                }
                            }
                        } else {
                            // Single-pointer events that arrive with no stroke in progress go to
                            // the session.
                            session.handlePointerEvent(event)
                        }
                        tracker.track(event)
                        if (allow_press) {
                            session.auxiliaryLines.setActive(false)
                            in_long_press = false
                        }
                    }
                    if (tracker.isFinished(scope)) {
                        if (in_long_press) {
                            session.auxiliaryLines.setActive(false)
                        }
                        break
                    }
                }
            } finally {
                // cancelDrag runs even after a normal endDrag, so no drag state outlives this
                // gesture whether it ended by release, cancel or exception.
                tracker.cancelDrag()
                tracker.finish()
            }
        } finally {
            // Runs on every exit path, including the early return and a cancelled coroutine, and
            // resets the proxy, the auxiliary lines, hidden state and the drawing.
            proxy?.onCancel()
            session.auxiliaryLines.setActive(false)
            eraseController?.setHidden(false)
            invalidate()
        }
    }

    fun drawProxy(scope: DrawScope, erase: EraseProxy) {

        val canvas = session
        val nativeCanvas = scope.drawContext.canvas.nativeCanvas
        // With an empty mask, erase draws with EmptyCanvasAction and SaveRestoreWrapper. Otherwise
        // the content bounds are mapped through maskProxy and drawing is clipped to that
        // rectangle. Touch lines are drawn last in both cases.
        if (canvas.maskProxy.isEmpty()) {
            with(erase) {
                scope.drawErase(
                    nativeCanvas, canvas.paint,
                    EmptyCanvasAction,
                    SaveRestoreWrapper
                )
            }
            canvas.drawTouchLines(nativeCanvas)
            return
        }
        val subRect = canvas.maskProxy.mapRectToBounds(
            canvas.contentBounds
        )
        with(erase) {
            scope.drawErase(
                nativeCanvas,
                canvas.paint,
                DrawContentAction(canvas),
                ClipRectWrapper(subRect)
            )
        }
        canvas.drawTouchLines(nativeCanvas)

    }

    @Composable
    override fun renderContent(viewModel: OneClickCutoutViewModel, position: Int) {
    }

    private fun sliderInteractionChange(interaction: TextSliderInteraction) {
        // End reapplies the brush size to the lens, using 0 when there is no proxy. Start resets
        // the proxy's touch and passes true only for the slider whose id is R.string.one_offset.
        // Every interaction triggers a redraw.
        if (interaction is TextSliderInteraction.End) {
            eraseProxy?.resetFlags()
            maskRenderer.updateStrokeWidth(
                eraseProxy?.brush?.size ?: 0f
            )
        } else if (interaction is TextSliderInteraction.Start) {
            eraseProxy?.resetTouch(interaction.id == R.string.one_offset)
        }
        invalidate()
    }

    /**
     * Unpacks a packed Offset: the high 32 bits are x and the low 32 bits are y, each as float
     * bits. The lens touch point is raised by getBrushRadius.
     */
    fun updateMaskPosition(position: Long) {
        maskRenderer.updateTouchPosition(
            touchX = Float.fromBits(position.shr(32).toInt()),
            touchY = Float.fromBits(position.and(4294967295L).toInt()) - getBrushRadius(),
            offsetX = session.contentBounds.width().roundToInt(),
            height = session.contentBounds.height().roundToInt()
        )
    }

    /**
     * Open so subclasses can supply another proxy. If no controller has been resolved, a new
     * StrokeStyle is used and is not shared with the slider until resolveLayer assigns the brush.
     */
    open fun createEraseProxy(): EraseProxy {
        return EraseProxy(
            session, eraseController?.sliderValues ?: StrokeStyle()
        )
    }

    fun getOrCreateEraseProxy(): EraseProxy {
        return eraseProxy ?: createEraseProxy().also {
            eraseProxy = it
        }
    }

    /**
     * Reads blurRadius from the slider values, returning 0 when no controller has been resolved.
     */
    private fun getBrushRadius(): Float = eraseController?.sliderValues?.blurRadius ?: 0f

}
