/*
 * Turns Compose pointer events into translate, rotate and zoom callbacks on a TransformListener,
 * tracking at most two pointers by id in a primary and a secondary slot. processPointerEvent sends
 * a one-change event to a path that translates by the primary pointer's movement. Any other event
 * goes to a path that derives translation from the midpoint shift, rotation from the change in
 * angle between the two pointers and zoom from the ratio of their distances, both applied about
 * the current midpoint. Slots adopt new pointers only where the optional PointerFilter accepts
 * them, and every slot change refreshes activeState.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.atan2
import kotlin.math.hypot

class MultiTouchGestureHandler {

    private var listener: TransformListener? = null
    private var pointerFilter: PointerFilter? = null
    // Long.MIN_VALUE marks a slot that currently tracks no pointer
    private var primaryPointerId = Long.MIN_VALUE
    private var secondaryPointerId = Long.MIN_VALUE
    /**
     * True while either slot tracks a pointer; every setPrimaryPointerId or setSecondaryPointerId
     * call recomputes it, and as Compose state its readers are notified of changes.
     */
    val activeState: MutableState<Boolean> = mutableStateOf(false)

    private fun dispatchRotate(degrees: Float, cx: Float, cy: Float) {
        listener?.onRotate(degrees, cx, cy)
    }

    private fun dispatchTranslate(dx: Float, dy: Float) {
        listener?.onTranslate(dx, dy)
    }

    private fun dispatchTranslateOffset(offset: Offset) {
        dispatchTranslate(offset.x, offset.y)
    }

    private fun dispatchZoom(scale: Float, cx: Float, cy: Float) {
        listener?.onZoom(scale, cx, cy)
    }

    private fun acceptsPointer(position: Offset): Boolean {
        return pointerFilter?.accepts(position) ?: true
    }

    private fun findChangeById(event: PointerEvent, id: Long): PointerInputChange? {
        return event.changes.firstOrNull { it.id.value == id && !it.isConsumed }
    }

    private fun findChangeInBounds(event: PointerEvent, excludeId: Long): PointerInputChange? {
        // Picks the first unconsumed pointer that is not excludeId and passes the filter; with no
        // filter set, every position passes.
        return event.changes.firstOrNull { it.id.value != excludeId && !it.isConsumed && acceptsPointer(it.position) }
    }

    /**
     * An empty slot adopts the first eligible pointer and records its id; a tracked slot returns
     * its own change, or, if that pointer is gone or already consumed, adopts another eligible
     * one, clearing the slot to Long.MIN_VALUE when none is found.
     */
    private fun findChangeWithCallback(event: PointerEvent, updateId: (Long) -> Unit, getId: () -> Long, excludeId: Long = Long.MIN_VALUE): PointerInputChange? {
        val id = getId()
        if (id == Long.MIN_VALUE) {
            return findChangeInBounds(event, excludeId)?.also { updateId(it.id.value) }
        }
        return findChangeById(event, getId()) ?: findChangeInBounds(event, excludeId).also { updateId(it?.id?.value ?: Long.MIN_VALUE) }
    }

    private fun resolvePrimaryChange(event: PointerEvent, singlePointer: Boolean): PointerInputChange? {
        // In single-pointer mode the exclusion is the empty-slot sentinel, so primary may take any
        // pointer; with two pointers it must differ from the secondary.
        return findChangeWithCallback(event, { setPrimaryPointerId(it) }, { primaryPointerId }, if (singlePointer) Long.MIN_VALUE else secondaryPointerId)
    }

    private fun resolveSecondaryChange(event: PointerEvent): PointerInputChange? {
        // Excluding primaryPointerId keeps both slots from tracking the same pointer.
        return findChangeWithCallback(event, { setSecondaryPointerId(it) }, { secondaryPointerId }, primaryPointerId)
    }

    private fun processSinglePointer(event: PointerEvent) {
        // Clearing the secondary slot makes a later two-pointer event adopt a second pointer
        // afresh.
        setSecondaryPointerId(Long.MIN_VALUE)
        val change = resolvePrimaryChange(event, true) ?: return
        dispatchTranslateOffset(change.positionChange())
    }

    private fun applyTwoPointerTransform(event: PointerEvent) {
        val primaryChange = resolvePrimaryChange(event, false) ?: return
        val secondaryChange = resolveSecondaryChange(event) ?: run {
            // With only one usable pointer, the two-pointer path falls back to plain translation
            // by that pointer's delta.
            dispatchTranslateOffset(primaryChange.positionChange())
            return
        }

        val prevPx1 = primaryChange.previousPosition.x
        val prevPy1 = primaryChange.previousPosition.y
        val prevPx2 = secondaryChange.previousPosition.x
        val prevPy2 = secondaryChange.previousPosition.y

        val currPx1 = primaryChange.position.x
        val currPy1 = primaryChange.position.y
        val currPx2 = secondaryChange.position.x
        val currPy2 = secondaryChange.position.y

        val midPrevX = (prevPx1 + prevPx2) / 2f
        val midPrevY = (prevPy1 + prevPy2) / 2f
        val midCurrX = (currPx1 + currPx2) / 2f
        val midCurrY = (currPy1 + currPy2) / 2f

        // Example: pointers moving from (0,0) and (100,0) to (10,0) and (110,0) shift the midpoint
        // from (50,0) to (60,0), giving a translate of (10,0).
        dispatchTranslate(midCurrX - midPrevX, midCurrY - midPrevY)

        val prevAngle = atan2((prevPy2 - prevPy1).toDouble(), (prevPx2 - prevPx1).toDouble()).toFloat()
        val currAngle = atan2((currPy2 - currPy1).toDouble(), (currPx2 - currPx1).toDouble()).toFloat()
        // IEEEremainder keeps the angle change within ±π: going from 3.1 to −3.1 rad gives −6.2,
        // wrapped to about 0.083 rad, so about 4.8° instead of −355°.
        dispatchRotate(toDegrees(Math.IEEEremainder((currAngle - prevAngle).toDouble(), 2 * Math.PI)), midCurrX, midCurrY)

        val prevDist = hypot((prevPy2 - prevPy1).toDouble(), (prevPx2 - prevPx1).toDouble()).toFloat()
        // Returns before zooming when both previous positions coincide, which would divide by
        // zero; translation and rotation have already been sent.
        if (prevDist == 0f) return
        val currDist = hypot((currPy2 - currPy1).toDouble(), (currPx2 - currPx1).toDouble()).toFloat()
        // Scale is relative to the previous event, e.g. distance 100 → 150 gives 1.5, so
        // successive events compound.
        dispatchZoom(currDist / prevDist, midCurrX, midCurrY)
    }

    fun processPointerEvent(event: PointerEvent) {
        // Only exactly one change takes the single-pointer path; zero or several go to
        // applyTwoPointerTransform, where an empty list produces no callbacks.
        if (event.changes.size == 1) processSinglePointer(event) else applyTwoPointerTransform(event)
        // Every change is consumed afterwards, tracked or not, so later handlers see them
        // consumed, just as this handler skips changes consumed before it.
        event.changes.forEach { it.consume() }
    }

    fun reset() {
        // Clearing both slots also sets activeState to false.
        setPrimaryPointerId(Long.MIN_VALUE)
        setSecondaryPointerId(Long.MIN_VALUE)
    }

    fun getListener(): TransformListener? = listener

    fun setListener(listener: TransformListener?) {
        this.listener = listener
    }

    fun setPointerFilter(filter: PointerFilter?) {
        pointerFilter = filter
    }

    fun setPrimaryPointerId(id: Long) {
        primaryPointerId = id
        updateActiveState()
    }

    fun setSecondaryPointerId(id: Long) {
        secondaryPointerId = id
        updateActiveState()
    }

    fun toDegrees(radians: Number): Float {
        return Math.toDegrees(radians.toDouble()).toFloat()
    }

    private fun updateActiveState() {
        activeState.value = primaryPointerId != Long.MIN_VALUE || secondaryPointerId != Long.MIN_VALUE
    }

    interface TransformListener {
        fun onTranslate(dx: Float, dy: Float)

        fun onRotate(degrees: Float, cx: Float, cy: Float)

        fun onZoom(scale: Float, cx: Float, cy: Float)
    }

    interface PointerFilter {
        fun accepts(position: Offset): Boolean
    }

    /**
     * Forwards each callback to the ImageTransform2 target, then calls onChanged once per
     * callback.
     */
    open class TransformListenerAdapter(private val target: ImageTransform2, private val onChanged: () -> Unit = { }) : TransformListener {

        private fun invokeCallback() {
            onChanged.invoke()
        }

        override fun onRotate(degrees: Float, cx: Float, cy: Float) {
            target.setRotationAt(degrees, cx, cy)
            invokeCallback()
        }

        override fun onTranslate(dx: Float, dy: Float) {
            target.translateBy(dx, dy)
            invokeCallback()
        }

        override fun onZoom(scale: Float, cx: Float, cy: Float) {
            // The same factor is passed for both axes, so zoom is uniform about the gesture
            // midpoint.
            target.scaleAroundPoint(scale, scale, cx, cy)
            invokeCallback()
        }
    }
}
