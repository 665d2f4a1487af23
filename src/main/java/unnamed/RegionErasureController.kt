/*
 * Runs a region-erasure tool that owns a RegionErasureProxy, two slider states and a Magnifier
 * overlay. Pointer input enters through awaitPointerInput, which sorts each gesture into a press,
 * a single-finger drag or multi-finger canvas handling, and reports to PointerGestureTracker. The
 * tracker's ToolListener callbacks then forward to the proxy and move the magnifier. The proxy is
 * built in onStart, or on demand by getOrCreateProxy, and is dropped in onStop, so callbacks that
 * use `proxy?.` do nothing between a stop and the next start. Slider events write straight into
 * the proxy's brush and trigger a redraw, and draw renders the proxy a second time, scaled inside
 * the magnifier, while a drag is under way.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.core.graphics.withClip
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.graphics.withTranslation
import com.ralbenex.commont.widget.compose.slider.TextSliderInteraction
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import com.telsatec.oneclickcutout.R
import com.telsatec.oneclickcutout.controller.erase.EraseMutableInteractionSource
import com.telsatec.oneclickcutout.controller.erase.EraseProxy
import com.telsatec.oneclickcutout.controller.regionerasure.RegionErasureProxy
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Registers itself as the tracker's listener and as the mask applier's runner in onStart, and
 * removes both registrations in onStop.
 */
class RegionErasureController(
    host: ControllerSource2,
    renderer: CutoutRenderer
) : AbstractCutoutTool(host, renderer), PointerGestureTracker.ToolListener,
    MaskApplier.ContentRunner {

    /**
     * Null before onStart and after onStop; hitTest and every forwarding callback go through a
     * null-safe call, so they are skipped when it is null.
     */
    private var proxy: RegionErasureProxy? = null
    /**
     * Flipped by onToggle and combined with isDragging to decide whether the slider panel is
     * shown.
     */
    private var isExpanded by mutableStateOf(true)

    // 初始化滑块状态
    private val sizeSlider = createSliderState(
        40f..300f,
        1f..100f
    ).withLinearValue(50f) // 线性定义 50 为默认值

    /**
     * Unlike sizeSlider it gets no withLinearValue call; its value seeds the brush blurRadius in
     * getOrCreateProxy.
     */
    private val hardnessSlider = createSliderState(
        0f..500f,
        0f..100f
    )

    // 交互监听器
    val sliderInteraction by lazy {
        // The callback receives the Start, Change and End interactions handled by
        // sliderInteractionChange.
        EraseMutableInteractionSource(::sliderInteractionChange)
    }
    private val gestureDetector by lazy { PointerGestureTracker() }

    /**
     * Null when the session pipeline is not a MaskApplier, and then runner registration and
     * removal are both skipped.
     */
    val parentHandler: MaskApplier? get() = session.pipeline as? MaskApplier
    /**
     * Falls back to 0 when there is no proxy, so moveOverlay then uses the raw touch y.
     */
    private val proxyRadius get() = proxy?.brush?.blurRadius ?: 0f

    // 放大照要实例化放大镜
    private val overlay = Magnifier(
        renderer.context,
        with(renderer.density) { 7.dp.toPx() },
        Color.White,
        Color(0xFFEDEEEF)
    )

    /**
     * Set by onDragStart and cleared by onDragEnd, so the slider panel hides for the length of a
     * drag.
     */
    private var isDragging by mutableStateOf(false)
    /**
     * Read inside derivedStateOf in renderContent, so the panel recomposes only when this combined
     * value flips.
     */
    private val isReadyToShow get() = isExpanded && !isDragging

    /**
     * Resets both flags so a reused controller starts with the panel visible, and creates the
     * proxy before the listener is set so the first callbacks find a proxy.
     */
    override fun onStart() {
        isExpanded = true
        isDragging = false
        getOrCreateProxy() // 创建 proxy 好来接收
        gestureDetector.setListener(this)
        parentHandler?.setRunner(this)
    }

    /**
     * End resets the proxy flags and gives the magnifier the final brush size. Start tells
     * resetTouch whether the size slider (id one_offset) is moving. Change writes the offset
     * straight into the brush field of the matching slider. Each path redraws, except a Change
     * with no proxy, which returns before invalidate.
     */
    private fun sliderInteractionChange(interaction: TextSliderInteraction) {
        if (interaction is TextSliderInteraction.End) {
            proxy?.resetFlags()
            overlay.updateStrokeWidth(proxy?.brush?.size ?: 0f)
        } else if (interaction is TextSliderInteraction.Start) {
            val isSize = interaction.id == R.string.one_offset
            proxy?.resetTouch(isSize)
        } else if (interaction is TextSliderInteraction.Change) {
            val brush = proxy?.brush ?: return
            // Identity comparison, because the anchor is the slider state object itself.
            if (interaction.anchor === sizeSlider) {
                brush.size = interaction.offset
            } else if (interaction.anchor === hardnessSlider) {
                brush.blurRadius = interaction.offset
            }
        }
        invalidate()
    }

    /**
     * Example: a touch at (200, 300) with blur radius 20 places the magnifier point at (200, 280);
     * content width and height are rounded, e.g. 1079.6 becomes 1080.
     */
    private fun moveOverlay(position: Offset) {
        overlay.updateTouchPosition(
            position.x,
            position.y - proxyRadius,
            session.contentBounds.width().roundToInt(),
            session.contentBounds.height().roundToInt()
        )
    }

    /**
     * Only delegates to the base class; hovering does nothing specific to this tool.
     */
    override fun onHover(change: PointerInputChange) {
        super.onHover(change)
    }

    /**
     * Sets the dragging flag first so the panel hides, then sizes and places the magnifier at the
     * touch.
     */
    override fun onDragStart(change: PointerInputChange) {
        isDragging = true
        proxy?.onDragStart(change)
        overlay.updateStrokeWidth(getOrCreateProxy().brush.size)
        moveOverlay(change.position)
    }

    override fun onDragMove(change: PointerInputChange) {
        proxy?.onDragMove(change)
        moveOverlay(change.position)
    }

    /**
     * The magnifier is still moved to the release point, so its last position matches where the
     * finger lifted.
     */
    override fun onDragEnd(change: PointerInputChange) {
        isDragging = false
        proxy?.onDragEnd(change)
        moveOverlay(change.position)
    }

    /**
     * Base toggle handling runs before the panel visibility flips.
     */
    override fun onToggle() {
        super.onToggle()
        isExpanded = !isExpanded
    }

    override fun onGestureFinish() {
        proxy?.onGestureFinish()
    }

    override fun onGestureBegin() {
        proxy?.onGestureBegin()
    }

    override fun onPressAt(position: Long) {
        proxy?.onPressAt(position)
    }

    override fun onCancel() {
        proxy?.onCancel()
    }

    /**
     * The listener is cleared before the proxy detaches, so no gesture callback reaches a detached
     * proxy; nulling it makes getOrCreateProxy build a fresh one next time.
     */
    override fun onStop() {
        // 直接解绑并完成通知
        gestureDetector.setListener(null)
        proxy?.onDetach()
        proxy = null
        parentHandler?.setRunner(null)
    }

    /**
     * With an empty mask the erase pass is drawn unclipped and no mask layer is drawn. Otherwise
     * the mask layer is drawn through the callback and the erase is clipped to the mask rect
     * mapped into the content bounds. In both paths touch lines are drawn last, so they sit on
     * top.
     */
    private fun drawProxy(
        drawScope: DrawScope,
        proxy: EraseProxy
    ) {
        val current = session
        val c = drawScope.drawContext.canvas
        val im = current.maskProxy
        if (im.isEmpty()) {
            with(proxy) {
                drawScope.drawErase(
                    c.nativeCanvas,
                    current.paint,
                    {},
                    { target, draw -> target.draw() }
                )
            }
            current.drawTouchLines(c.nativeCanvas)
            return
        }
        // 有蒙版时按内容区域映射后的范围裁剪
        val bounds = im.mapRectToBounds(current.contentBounds)
        with(proxy) {
            drawScope.drawErase(
                c.nativeCanvas,
                current.paint,
                { current.drawMaskLayer(this, current.paint) },
                { target, draw -> target.withClip(bounds) { draw() } }
            )
        }
        current.drawTouchLines(c.nativeCanvas)
    }

    /**
     * There are three cases: with no proxy the session draws itself; when the tracker is not
     * dragging the proxy is drawn once; during a drag it is drawn, drawn again inside the
     * magnifier, and then the cursor drawable is added.
     */
    override fun draw(drawScope: DrawScope) {
        val proxy = proxy
        if (proxy == null) {
            session.onDraw(drawScope)
            return
        }
        // Checks the tracker's drag state, not the isDragging field.
        if (!gestureDetector.isDragging()) {
            drawProxy(drawScope, proxy)
            return
        }
        val canvas = drawScope.drawContext.canvas
        val m = overlay
        val nc = canvas.nativeCanvas
        drawProxy(drawScope, proxy)
        // 放大镜内容：以触点为中心放大后再画一遍
        nc.withTranslation(m.drawOffsetX, m.drawOffsetY) {
            clipPath(m.shape.path)
            translate(
                m.shape.centerX - m.touchPoint.x,
                m.shape.centerY - m.touchPoint.y
            )
            scale(m.scale, m.scale, m.touchPoint.x, m.touchPoint.y)
            // Fills the clipped shape with the magnifier paint first, so areas the redrawn content
            // leaves uncovered still show a background.
            drawPaint(m.paint)
            drawProxy(drawScope, proxy)
        }
        // A separate save and restore, so the cursor is drawn at the magnifier offset without the
        // clip or the scale.
        nc.withTranslation(m.drawOffsetX, m.drawOffsetY) {
            // 再画一个光标
            if (m.showContent) {
                m.drawable?.let {
                    // Scales about the drawable's centre; a contentScale of 0 or less leaves it at
                    // its natural size.
                    if (m.contentScale > 0) {
                        scale(
                            m.contentScale,
                            m.contentScale,
                            it.bounds.exactCenterX(),
                            it.bounds.exactCenterY()
                        )
                    }
                    it.draw(this)
                }
            }
        }
    }

    /**
     * Reports no hit when there is no proxy.
     */
    override fun hitTest(position: Long): Boolean {
        return proxy?.hitTest(position) ?: false
    }

    /**
     * Runs the base block, then launches a fresh touch-offset collection on the session scope
     * without awaiting it, so the method returns before the collection runs.
     */
    override suspend fun runInvoke(runBlock: suspend () -> Any?) {
        super.runInvoke(runBlock)
        session.scope.launch {
            proxy?.collectTouchOffsets()
        }
    }

    /**
     * Follows the same pattern as runInvoke.
     */
    override suspend fun runResume(runBlock: suspend () -> Any?) {
        super.runResume(runBlock)
        session.scope.launch {
            proxy?.collectTouchOffsets()
        }
    }

    /**
     * Follows the same pattern as runInvoke.
     */
    override suspend fun runOnce(runBlock: suspend () -> Any?) {
        super.runOnce(runBlock)
        session.scope.launch {
            proxy?.collectTouchOffsets()
        }
    }

    /**
     * A new brush takes the current slider values, so a rebuilt proxy keeps the user's settings;
     * the collection coroutine is launched once for each new proxy.
     */
    fun getOrCreateProxy(): RegionErasureProxy {
        val p = proxy
        if (p == null) {
            val brush = StrokeStyle()
            brush.size = sizeSlider.value
            brush.blurRadius =
                hardnessSlider.value
            val np = RegionErasureProxy(session, brush)
            proxy = np
            session.scope.launch {
                np.collectTouchOffsets()
            }
            return np
        } else {
            return p
        }
    }

    /**
     * The outer finally turns auxiliary lines and tracking off and redraws, whichever way the
     * gesture ends, including cancellation. The first down is taken on the Initial pass and handed
     * to the proxy before the tracker begins.
     */
    override suspend fun AwaitPointerEventScope.awaitPointerInput() {
        val detector = gestureDetector
        try {
            val oe = awaitFirstDown(pass = PointerEventPass.Initial)
            proxy?.updatePosition(oe)
            detector.begin()
            val timeout = detector.pressTimeout()
            val slop = detector.touchSlopSquared()
            var moved: Pair<PointerInputChange, PointerInputChange>? = null
            val downEvent = awaitPointerEvent()
            detector.resetEvents()
            if (!detector.isCanceled(downEvent)) {
                detector.track(downEvent)
                val down = downEvent.changes.firstOrNull { it.changedToDownIgnoreConsumed() }
                if (down != null) {
                    // 等待单指移动超过阈值（或按住超时）后开始拖动
                    while (true) {
                        val pe = awaitPointerEvent()
                        if (detector.isCanceled(pe)) break
                        detector.track(pe)
                        // Only single-pointer Move events can start a drag: past the press timeout
                        // or beyond the slop, and where canDragAt allows. Otherwise the move is
                        // recorded and waiting continues until the tracker finishes, which becomes
                        // a press at the down position.
                        if (pe.type == PointerEventType.Move && pe.changes.size == 1) {
                            val np = pe.changes.first()
                            // Squared distances avoid a square root. Example: with a slop of 64, a
                            // move of (6, 6) gives 72 and starts the drag.
                            if ((np.uptimeMillis - down.uptimeMillis > timeout ||
                                    (np.position - down.position).getDistanceSquared() > slop) &&
                                detector.canDragAt(np.position)
                            ) {
                                moved = down to np
                                break
                            }
                            detector.recordMove(np)
                            if (!detector.isFinished(this)) continue
                            detector.pressAt(down.position)
                        } else if (detector.isFinished(this)) {
                            detector.pressAt(down.position)
                        }
                        break
                    }
                }
            }
            // The gesture ended during detection, for example as a tap or a cancel, so the drag
            // phase is skipped.
            if (detector.isFinished(this)) {
                detector.finish()
                return
            }
            // The inner finally cancels any drag and finishes the tracker even if the coroutine is
            // cancelled while it waits.
            try {
                val start = moved
                // Replays the down and the move that crossed the threshold, so the drag path
                // starts at the original down point.
                if (start != null) {
                    detector.startDrag(start.first)
                    detector.drag(start.second)
                }
                var multiTouch = false
                while (true) {
                    val np = awaitPointerEvent()
                    if (detector.isCanceled(np)) break
                    // When several pointers are down, the drag ends if its pointer is still
                    // present and is cancelled otherwise. Auxiliary lines switch on once per
                    // multi-touch stretch, and the events go to the session.
                    if (np.changes.size != 1) {
                        // 多指：结束当前拖动并交给画布做变换
                        if (detector.isDragging()) {
                            val dragChange = np.changes.firstOrNull { it.id == detector.dragPointerId() }
                            if (dragChange == null) {
                                detector.cancelDrag()
                            } else {
                                detector.endDrag(dragChange)
                            }
                        }
                        if (!multiTouch) {
                            session.auxiliaryLines.setActive(true)
                            multiTouch = true
                        }
                        session.handlePointerEvent(np)
                    } else {
                        if (detector.isDragging()) {
                            if (np.type == PointerEventType.Release) {
                                detector.endDrag(np.changes.first())
                            } else {
                                detector.drag(np.changes.first())
                            }
                        } else {
                            val mp = np.changes.first()
                            if (!mp.changedToUp()) {
                                // Detection restarts for the remaining pointer, using the same
                                // threshold test measured from this change; a non-move or
                                // multi-pointer event ends the wait without a drag.
                                if (!detector.startsDragImmediately()) {
                                    val pressTimeout = detector.pressTimeout()
                                    val touchSlop = detector.touchSlopSquared()
                                    var dragStart: Pair<PointerInputChange, PointerInputChange>? = null
                                    while (true) {
                                        val next = awaitPointerEvent()
                                        if (detector.isCanceled(next)) break
                                        detector.track(next)
                                        if (next.type != PointerEventType.Move || next.changes.size != 1) break
                                        val change = next.changes.first()
                                        if ((change.uptimeMillis - mp.uptimeMillis > pressTimeout ||
                                                (change.position - mp.position).getDistanceSquared() > touchSlop) &&
                                            detector.canDragAt(change.position)
                                        ) {
                                            dragStart = mp to change
                                            break
                                        }
                                        detector.recordMove(change)
                                        if (detector.isFinished(this)) break
                                    }
                                    if (dragStart != null) {
                                        detector.startDrag(dragStart.first)
                                        detector.drag(dragStart.second)
                                    }
                                } else {
                                    // The tracker skips the threshold and the drag starts at this
                                    // change.
                                    detector.startDrag(mp)
                                }
                            }
                        }
                        // Going back to one pointer switches the auxiliary lines off and clears
                        // the multi-touch flag.
                        detector.track(np)
                        session.auxiliaryLines.setActive(false)
                        multiTouch = false
                    }
                    // A gesture that finishes while multi-touch is on turns the lines off before
                    // leaving the loop.
                    if (detector.isFinished(this)) {
                        if (multiTouch) {
                            session.auxiliaryLines.setActive(false)
                        }
                        break
                    }
                }
            } finally {
                detector.cancelDrag()
                detector.finish()
            }
        } finally {
            session.auxiliaryLines.setActive(false)
            detector.setTracking(false)
            invalidate()
        }
    }

    @Composable
    override fun renderContent(
        model: OneClickCutoutViewModel,
        msg: Int
    ) {
        // msg equal to 1 shows the panel whatever the ready state is.
        val ready by remember { derivedStateOf { isReadyToShow } }
        // The panel slides in from below by its own height and slides out the same way.
        AnimatedVisibility(
            visible = ready || msg == 1,
            modifier = Modifier.fillMaxWidth(),
            enter = slideIn(initialOffset = { IntOffset(0, it.height) }),
            exit = slideOut(targetOffset = { IntOffset(0, it.height) })
        ) {
            RegionErasureSliderPanel(msg, sizeSlider, hardnessSlider, sliderInteraction)
        }
    }
}
