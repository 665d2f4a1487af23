/*
 * Acts as a cutout tool that hands drawing, pointer input and mask handling to a MagicState once
 * renderContent has created one, and otherwise passes them to the session. renderContent builds
 * the state with the saved slider values and swaps it into magicController. onStart registers this
 * tool as the host's ContentRunner, so every run call resets the state before it proceeds. onStop
 * saves the slider values, unregisters the runner, then applies, closes and drops the state.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import com.telsatec.oneclickcutout.OneClickCutoutViewModel

class MagicController(
    session: ControllerSource2,
    renderer: CutoutRenderer,
) : AbstractCutoutTool(session, renderer), MaskApplier.ContentRunner {

    /**
     * Set only by renderContent and cleared in onStop; while it is null, draw and pointer input go
     * straight to the session and the lifecycle hooks leave no state to touch.
     */
    private var magicController: MagicState? = null

    // Slider values saved on stop and handed to the next controller
    private var offsetX = Float.NaN
    private var offsetY = Float.NaN

    /**
     * Returns null when the session's pipeline is not a MaskApplier, so onStart and onStop then
     * skip registering the runner.
     */
    private fun findHost(): MaskApplier? {
        return session.pipeline as? MaskApplier
    }

    override fun onPrepare() {
        super.onPrepare()
        magicController?.toggleMask()
    }

    override fun onRelease() {
        super.onRelease()
        magicController?.applyMask()
    }

    override fun onStart() {
        findHost()?.setRunner(this)
    }

    override fun draw(scope: DrawScope) {
        // Without a state, the whole draw pass is handed to the session.
        val controller = magicController ?: return session.onDraw(scope)
        drawWithController(scope, controller)
    }

    override fun onStop() {
        // When no state exists, Float.MIN_VALUE is stored in place of both slider values, and that
        // is what the next MagicState receives.
        offsetX = magicController?.toleranceSlider?.value ?: Float.MIN_VALUE
        offsetY = magicController?.offsetSlider?.value ?: Float.MIN_VALUE

        // The runner is removed first, so the host stops routing run calls here; the state's mask
        // is then applied before the state is closed and dropped.
        findHost()?.setRunner(null)
        magicController?.applyMask()
        magicController?.close()
        magicController = null
    }

    override suspend fun AwaitPointerEventScope.awaitPointerInput() {
        // The state handles touches when present; otherwise the session's own pointer handling
        // runs.
        magicController?.let { with(it) { handleTouch() } } ?: with(session) { awaitPointerInput() }
    }

    /**
     * Each of the three run overrides resets the state, if any, before delegating to the
     * interface's default implementation.
     */
    override suspend fun runInvoke(block: suspend () -> Any?) {
        magicController?.reset()
        super<MaskApplier.ContentRunner>.runInvoke(block)
    }

    override suspend fun runResume(block: suspend () -> Any?) {
        magicController?.reset()
        super<MaskApplier.ContentRunner>.runResume(block)
    }

    override suspend fun runOnce(block: suspend () -> Any?) {
        magicController?.reset()
        super<MaskApplier.ContentRunner>.runOnce(block)
    }

    private fun drawWithController(scope: DrawScope, controller: MagicState): Unit = session.run {
        val canvas = scope.drawContext.canvas.nativeCanvas
        // An empty mask proxy draws with no content action and a save/restore wrapper. Otherwise
        // content is drawn and the mask is clipped to the content bounds mapped through the proxy.
        // Touch lines come last in both cases.
        val fullBounds = maskProxy.isEmpty()
        if (fullBounds) {
            controller.draw(
                scope, canvas, paint,
                contentAction = EmptyCanvasAction, maskWrapper = SaveRestoreWrapper,
            )
            drawTouchLines(canvas)
            return
        }
        val imageBounds = maskProxy.mapRectToBounds(contentBounds)
        controller.draw(
            scope, canvas, paint,
            contentAction = DrawContentAction(this), maskWrapper = ClipRectWrapper(imageBounds),
        )
        drawTouchLines(canvas)
    }

    @Composable
    override fun renderContent(
        menu: OneClickCutoutViewModel,
        currentTool: Int,
    ) {
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        // The state is created once per composition; the field is switched to the new state before
        // the earlier one is closed.
        val controller = remember {
            MagicState(context, session, scope, offsetX, offsetY).also { controller ->
                val previous = magicController
                magicController = controller
                previous?.close()
            }
        }
        // The panel slides up from below when the state shows its mask or when currentTool is 1.
        val visible = controller.showMask || currentTool == 1
        AnimatedVisibility(
            visible = visible,
            enter = slideIn(initialOffset = { size -> IntOffset(0, size.height) }),
            exit = slideOut(targetOffset = { size -> IntOffset(0, size.height) }),
        ) {
            MagicUi(
                variant = currentTool,
                state = controller.tooltipState,
                enabled = controller.isBusy(),
                interactionSource = controller.interactionSource,
                edgeState = controller.smoothSlider,
                toleranceState = controller.toleranceSlider,
                offsetState = controller.offsetSlider,
            )
        }
    }
}
