package unnamed

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.ObserverModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.node.observeReads
import androidx.compose.ui.node.requireDensity
import androidx.compose.ui.node.requireLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.offset
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

/**
 * A [Modifier.Node] that pads its content by the given window insets and extends the
 * bottom padding so that the content ends above the top of the [hostView] (e.g., an ad).
 *
 * It listens for global layout changes of the [hostView] and re-measures when the
 * calculated padding changes.
 */
internal class OffsetByAdNode(
    private var insets: WindowInsets,
    private var hostView: View?,
) : LayoutModifierNode,
    CompositionLocalConsumerModifierNode,
    ObserverModifierNode,
    ViewTreeObserver.OnGlobalLayoutListener,
    Modifier.Node() {

    private fun updateOffsetState() {
        localView = currentValueOf(LocalView)
        insetRect = getInsetRect(insets)

        run {
            val savedFirst = Logger3.state().firstValue()
            val savedSecond = Logger3.state().secondValue()
            // When logging is disabled, the save and restore below is skipped entirely.
            if (!Logger3.state().isEnabled()) return@run

            var previousFirst = 0
            var previousSecond = 0
            synchronized(Logger3.state()) {
                // save values
                previousFirst = Logger3.state().firstValue()
                previousSecond = Logger3.state().secondValue()
            }

            Logger3.state().setFirstValue(savedFirst)
            Logger3.state().setSecondValue(savedSecond)

            try {
                Logger3.d2("OffsetByAdNode", "readState called", localView, hostView, insetRect, insets)
            } finally {
                // Restore the previous values unless they were changed during the call.
                synchronized(Logger3.state()) {
                    if (Logger3.state().firstValue() == savedFirst && Logger3.state().secondValue() == savedSecond) {
                        Logger3.state().setFirstValue(previousFirst)
                        Logger3.state().setSecondValue(previousSecond)
                    }
                }
            }
        }
    }

    /**
     * Stays false, so updates reach this node only through update(), which re-observes reads
     * itself.
     */
    override val shouldAutoInvalidate: Boolean
        get() = autoInvalidate

    /**
     * Updates the insets and the host view of this node.
     */
    fun update(newInsets: WindowInsets, newHostView: View?) {
        if (insets != newInsets || hostView != newHostView) {
            // if the view instance has changed, re-register the listener
            if (hostView != newHostView) {
                // Must run before hostView is reassigned, because it removes the listener from the
                // view stored in hostView; otherwise the old view keeps a reference to this node.
                cleanupLayoutListener()
                hostView = newHostView
                // Does nothing before attach; setupListeners registers the view once the node is
                // attached.
                registerLayoutListener()
            }
            insets = newInsets

            // Re-observe reads for the new insets/hostView
            onObservedReadsChanged()
        }
    }

    /**
     * Example: with an offset of top 24 and bottom 200 and a max height of 2000, the child gets up
     * to 1776 and the reported height is the child's height plus 224.
     */
    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        // 1. Shrink the available constraints for the content inside.
        val newConstraints = constraints.offset(
            horizontal = -offset.left - offset.right,
            vertical = -offset.top - offset.bottom
        )

        // 2. Measure the child with the new, smaller constraints.
        val placeable = measurable.measure(newConstraints)

        // 3. Report the child's size plus the padding on each side.
        return layout(
            width = placeable.width + offset.left + offset.right,
            height = placeable.height + offset.top + offset.bottom
        ) {
            // Place the child at the final calculated offset.
            placeable.placeRelative(offset.left, offset.top)
        }
    }

    override fun onAttach() {
        super.onAttach()
        setupListeners()
    }

    override fun onDetach() {
        super.onDetach()
        cleanupListeners()
    }

    /**
     * Requests a recalculation of the offset when the host view's layout changes.
     */
    override fun onGlobalLayout() {
        invalidate()
    }

    override fun onObservedReadsChanged() {
        // Reads of LocalView and the insets inside this block are tracked, so a change to any of
        // them calls this method again.
        observeReads {
            updateOffsetState()
            invalidate()
        }
    }

    private fun registerLayoutListener() {
        val hv = hostView
        // The listening flag keeps this node from being added twice to the same observer.
        if (hv != null && !listening && isAttached) {
            listening = true
            hv.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    private fun cleanupLayoutListener() {
        val hv = hostView
        if (hv != null && listening) {
            listening = false
            hv.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    private fun invalidate() {
        // A conflated channel never suspends here, so bursts of layout passes collapse into one
        // recalculation. The channel is null while detached, so signals are then dropped.
        invalidateChannel?.trySend(Unit)
    }

    private fun setupListeners() {
        // Capture the initial state when the node is first attached.
        updateOffsetState()

        // Perform an initial calculation of the offset.
        offset = calculateOffset()

        registerLayoutListener()

        // Set up a conflated channel to handle repeated invalidations efficiently.
        val channel = Channel<Unit>(Channel.CONFLATED)
        invalidateChannel = channel

        // Trigger the first observation cycle.
        onObservedReadsChanged()

        // Launch a coroutine to consume signals from the channel and trigger measurement.
        observerJob = coroutineScope.launch {
            channel.consumeAsFlow().collect {
                // Re-calculate offset based on current positions
                val newOffset = calculateOffset()
                // Remeasure only when the offset really changed, and only while attached.
                if (newOffset != offset) {
                    offset = newOffset
                    if (isAttached) {
                        invalidateMeasurement()
                    }
                }
            }
        }
    }

    private fun cleanupListeners() {
        cleanupLayoutListener()
        // Cancel the collector before closing the channel; nulling both makes invalidate a no-op
        // after detach.
        observerJob?.cancel()
        observerJob = null
        invalidateChannel?.close()
        invalidateChannel = null
    }

    /**
     * Returns the insets with the bottom extended, if needed, so that the content ends
     * at the top of the host view. Returns the plain insets when either view is missing
     * or the host view is gone.
     */
    private fun calculateOffset(): IntRect {
        val lv = localView ?: return insetRect
        val hv = hostView ?: return insetRect
        // A GONE host takes no space, so only the plain insets apply; INVISIBLE still counts.
        if (hv.visibility == View.GONE) {
            return insetRect
        }
        lv.getLocationOnScreen(locationBuffer)
        // Read Y now, because the next call overwrites the shared buffer.
        val localViewY = locationBuffer[1]
        hv.getLocationOnScreen(locationBuffer)
        val hostViewY = locationBuffer[1]
        // Overlap of the host view into this view, floored at the inset bottom. Example: this view
        // at y=0 with height 2000 and the host at y=1800 gives 200, so bottom becomes 200 rather
        // than an inset of 48. If the host starts below this view (y=2100), the result is -100 and
        // 48 is used instead.
        val bottom = (localViewY + lv.height - hostViewY).coerceAtLeast(insetRect.bottom)
        return insetRect.copy(bottom = bottom)
    }

    /**
     * Calculates the integer inset values from the provided [WindowInsets],
     * considering the current density and layout direction of the view tree.
     */
    private fun getInsetRect(insets: WindowInsets): IntRect {
        // requireDensity and requireLayoutDirection need an attached node, so zero insets are used
        // while detached.
        if (!isAttached) return IntRect.Zero
        val density = requireDensity()
        val layoutDirection = requireLayoutDirection()
        return IntRect(
            left = insets.getLeft(density, layoutDirection),
            top = insets.getTop(density),
            right = insets.getRight(density, layoutDirection),
            bottom = insets.getBottom(density)
        )
    }

    // --- Private Properties ---

    private var autoInvalidate = false

    private var invalidateChannel: Channel<Unit>? = null
    private var listening = false
    private var insetRect = IntRect.Zero
    private var localView: View? = null
    private var observerJob: Job? = null
    private var offset = IntRect.Zero

    // A single, reusable buffer to prevent allocations in getLocationOnScreen.
    private val locationBuffer = IntArray(2)
}
