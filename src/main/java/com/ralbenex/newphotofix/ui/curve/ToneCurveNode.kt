/*
 * Modifier node that draws a tone curve through a manager over its content and sends pointer input
 * to a handler built for that manager. It keeps the manager's bounds equal to the node size minus
 * the padding. The manager reports changes through one callback that invalidates drawing, posting
 * to the main thread when called from elsewhere. Registration happens in init and onAttach and is
 * cleared in onDetach. Bounds are set after measurement, and update swaps padding or manager and
 * forces a redraw.
 */
package com.ralbenex.newphotofix.ui.curve

import android.os.Looper
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.LayoutAwareModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.requireDensity
import androidx.compose.ui.node.requireLayoutDirection
import androidx.compose.ui.unit.IntSize
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import unnamed.ToneCurveManager
import unnamed.PointerHandlers

internal class ToneCurveNode(
    private var manager: ToneCurveManager,
    private var contentPadding: PaddingValues
) : DelegatingNode(), DrawModifierNode, LayoutAwareModifierNode {

    /**
     * Automatic invalidation is off, so redraws happen only through the manager callback or
     * requestRedraw in update.
     */
    override val shouldAutoInvalidate = false

    private val pointerInputNode = SuspendingPointerInputModifierNode(
        PointerHandlers.handlerFor(manager)
    )

    /**
     * The executor is created lazily, only on the first invalidation from a background thread.
     */
    private val mainExecutorValue by lazy { createMainExecutor() }

    /**
     * This single lambda instance is what gets registered and cleared on each manager.
     */
    private val invalidateCallback: () -> Unit = { invalidateSafely() }

    private var size = IntSize.Zero

    init {
        delegate(pointerInputNode)
        manager.setOnChanged(invalidateCallback)
    }

    private fun invalidateSafely() {
        // A detached node is skipped, since invalidateDraw needs an attached node.
        if (!isAttached) {
            return
        }

        if (isOnMainThread()) {
            invalidateDraw()
        } else {
            getMainExecutor().execute {
                scheduleInvalidate()
            }
        }
    }

    private fun scheduleInvalidate() {
        invalidateDraw()
    }

    private fun getMainExecutor(): Executor = mainExecutorValue

    private fun createMainExecutor(): Executor {
        return Dispatchers.Main.asExecutor()
    }


    private fun isOnMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    private fun updateManagerBounds() {
        // Bounds are skipped before the first measurement, while size is still zero, and while the
        // node is detached, because the density and layout direction lookups need an attached
        // node.
        if (!isAttached || size.width <= 0 || size.height <= 0) return

        val density = requireDensity()
        val layoutDirection = requireLayoutDirection()

        val padLeft = with(density) { contentPadding.calculateLeftPadding(layoutDirection).toPx() }
        val padTop = with(density) { contentPadding.calculateTopPadding().toPx() }
        val padRight = with(density) { contentPadding.calculateRightPadding(layoutDirection).toPx() }
        val padBottom = with(density) { contentPadding.calculateBottomPadding().toPx() }

        val left = padLeft
        val top = padTop
        // For example, a 400x300 node with 16dp padding at density 2 has 32px padding, giving
        // Rect(32, 32, 368, 268).
        val right = size.width - padRight
        val bottom = size.height - padBottom

        manager.setBounds(Rect(left, top, right, bottom))
    }

    override fun ContentDrawScope.draw() {
        // The curve is drawn after the content, so it sits on top of it.
        drawContent()

        manager.draw(this)
    }

    fun requestRedraw() {
        invalidateCallback()
    }

    fun update(
        manager: ToneCurveManager,
        contentPadding: PaddingValues,
    ) {
        var needsInvalidate = false

        if (this.contentPadding != contentPadding) {
            this.contentPadding = contentPadding
            updateManagerBounds()
            needsInvalidate = true
        }

        if (this.manager != manager) {
            // The old manager is unhooked first so it can no longer invalidate this node.
            this.manager.setOnChanged(null)
            this.manager = manager
            manager.setOnChanged(invalidateCallback)

            // Pointer handling switches to the new manager without recreating the delegated input
            // node.
            pointerInputNode.pointerInputEventHandler = PointerHandlers.handlerFor(manager)

            updateManagerBounds()
            needsInvalidate = true
        }

        if (needsInvalidate) {
            requestRedraw()
        }
    }

    override fun onAttach() {
        super.onAttach()
        // This registers again, since onDetach cleared the callback.
        manager.setOnChanged(invalidateCallback)
    }

    override fun onDetach() {
        manager.setOnChanged(null)
        super.onDetach()
    }

    override fun onRemeasured(size: IntSize) {
        super.onRemeasured(size)
        this.size = size
        // Bounds are recomputed on every measure pass so the curve follows size changes.
        updateManagerBounds()
    }
}
