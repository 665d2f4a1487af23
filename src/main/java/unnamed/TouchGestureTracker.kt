/*
 * Tracks up to two touch pointers by pointer id and turns their motion into pan, rotate and zoom
 * steps. Each PointerState holds an id, where Int.MIN_VALUE means none, the latest position, and
 * an active flag. That flag comes from the component's hitTest when the pointer is assigned.
 * detectTransform calls begin with the first event and then awaits events from a TouchEventSource.
 * Each event first refreshes or reassigns the primary and secondary pointers, then reports deltas
 * against the positions from the previous event, until isReleaseEvent reports the event.
 */
package unnamed

import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import com.ralbenex.bodybeautify.controller.thinbody.component.Component
import kotlin.math.atan2
import kotlin.math.hypot

class TouchGestureTracker(private var component: Component? = null) {
    /**
     * Int.MIN_VALUE marks a slot with no pointer; hasPointer and findPrimaryIndex test for it.
     */
    private val primaryPointer = PointerState(Int.MIN_VALUE, Offset.Zero, false)
    private val secondaryPointer = PointerState(Int.MIN_VALUE, Offset.Zero, false)

    /**
     * 更新触点
     * @param event
     * @param index
     * @param pointerState 触点状态
     * @return true - 触点有效， false - 触点无效
     */
    private fun updatePointer(event: MotionEvent, index: Int, pointerState: PointerState): Boolean {
        // An index past pointerCount, such as 1 when only one finger is down, empties the slot and
        // reports it as unusable.
        if (index < 0 || index >= event.pointerCount) {
            pointerState.pointerId = Int.MIN_VALUE
            pointerState.position = Offset.Zero
            pointerState.active = false
            return false
        }

        val pointerId = event.getPointerId(index)
        pointerState.pointerId = pointerId
        pointerState.position = toOffset(event, index)
        // active is fixed here, and later position refreshes through updatePointerPosition leave
        // it unchanged. Without a component it is false.
        pointerState.active = component?.hitTest(pointerState.position) ?: false
        return true
    }

    /**
     * With two active pointers, onPan gets the midpoint movement, while onRotate (angle change in
     * degrees) and onZoom (distance ratio) both act around the current midpoint. A single usable
     * pointer yields only onPan. onEndGesture follows every reported step, not only the end of the
     * gesture. Returns at once if the current event is already a release.
     */
    suspend fun detectTransform(
        eventSource: TouchEventSource,
        component: Component?,
        onPan: (Float, Float) -> Unit,
        onRotate: (Float, Float, Float) -> Unit,
        onZoom: (Float, Float, Float) -> Unit,
        onEndGesture: () -> Unit
    ) {
        var firstEvent: MotionEvent = eventSource.currentEvent
        if (isReleaseEvent(firstEvent)) {
            return
        }
        begin(firstEvent, component)
        // NaN means there is no baseline yet, so the first two-finger step takes its baseline from
        // the previous positions.
        var prevAngle = Float.Companion.NaN
        var prevZoom = Float.Companion.NaN
        var primaryPrev = getPrimaryOffset()
        var secondaryPrev = getSecondaryOffset()
        do {
            val event: MotionEvent = eventSource.awaitPointerEvent()
            // Any action other than a move, such as a pointer going down or up, drops the angle
            // and distance baselines so the next step does not jump.
            if (event.actionMasked != MotionEvent.ACTION_MOVE) {
                prevAngle = Float.Companion.NaN
                prevZoom = Float.Companion.NaN
            }
            // Either there is no primary pointer, or its id has left the event and hasPrimaryEvent
            // has already cleared it. A lone pointer becomes primary. Otherwise the primary takes
            // index 1 if the secondary sits at 0 and index 0 if not, or both slots are rebuilt
            // from indices 0 and 1.
            if (!hasPrimaryEvent(event)) {
                if (event.pointerCount == 1) {
                    updatePrimary(event, 0)
                    resetSecondary()
                } else if (hasSecondaryEvent(event)) {
                    updatePrimary(event, if (findSecondaryIndex(event) == 0) 1 else 0)
                } else {
                    initPointers(event)
                }
            } else if (!hasSecondaryPointer() && event.pointerCount < 2 || hasSecondaryEvent(event)) {
                val bothActive = if (component != null) {
                    isPrimaryActive() && isSecondaryActive()
                } else {
                    hasPrimaryPointer() && hasSecondaryPointer()
                }
                if (bothActive) {
                    val primaryCurrent = getPrimaryOffset()
                    val secondaryCurrent = getSecondaryOffset()
                    // A pointer assigned on the previous event may have had an Unspecified
                    // previous offset, in which case nothing is reported for this event.
                    if (primaryPrev.isSpecified && secondaryPrev.isSpecified && primaryCurrent.isSpecified && secondaryCurrent.isSpecified) {
                        val x = (primaryCurrent.x + secondaryCurrent.x) / 2f
                        val y = (primaryCurrent.y + secondaryCurrent.y) / 2f
                        // Example: the primary moves from 0,0 to 10,0 while the secondary stays at
                        // 100,0. The midpoint moves from 50,0 to 55,0, so onPan gets 5, 0.
                        onPan(
                            x - (primaryPrev.x + secondaryPrev.x) / 2f,
                            y - (primaryPrev.y + secondaryPrev.y) / 2f
                        )

                        if (prevAngle.isNaN()) {
                            prevAngle = atan2(
                                (secondaryPrev.y - primaryPrev.y),
                                (secondaryPrev.x - primaryPrev.x)
                            )
                        }

                        val angle = atan2(
                            (secondaryCurrent.y - primaryCurrent.y),
                            (secondaryCurrent.x - primaryCurrent.x)
                        )
                        // IEEEremainder wraps the difference into -π to π, so crossing the ±π seam
                        // of atan2 is not read as a full turn. From 3.1 to -3.1 rad the raw
                        // difference is -6.2, which wraps to about 0.083 rad, or about 4.8
                        // degrees.
                        onRotate(Math.toDegrees(Math.IEEEremainder((angle - prevAngle).toDouble(), 2 * Math.PI)).toFloat(), x, y)
                        if (prevZoom.isNaN()) {
                            prevZoom = hypot(
                                (secondaryPrev.x - primaryPrev.x),
                                (secondaryPrev.y - primaryPrev.y)
                            )
                        }

                        val distance = hypot(
                            (secondaryCurrent.x - primaryCurrent.x),
                            (secondaryCurrent.y - primaryCurrent.y)
                        )
                        // Fingers 100 px apart that move to 150 px apart give 1.5. A previous
                        // distance of 0 yields Infinity or NaN, which is passed on as is.
                        onZoom(distance / prevZoom, x, y)
                        onEndGesture()

                        prevAngle = angle
                        prevZoom = distance
                    }
                } else {
                    // With a component, a primary that missed the hit test hands panning to the
                    // secondary, and nothing moves unless the secondary hit. Otherwise only the
                    // primary's own movement is reported.
                    if (component != null && !isPrimaryActive()) {
                        if (isSecondaryActive()) {
                            val secondary = getSecondaryOffset()
                            if (secondary.isSpecified && secondaryPrev.isSpecified) {
                                onPan(
                                    secondary.x - secondaryPrev.x,
                                    secondary.y - secondaryPrev.y
                                )
                                onEndGesture()
                            }
                        }
                    } else {
                        val primary = getPrimaryOffset()
                        if (primary.isSpecified && primaryPrev.isSpecified) {
                            onPan(
                                primary.x - primaryPrev.x,
                                primary.y - primaryPrev.y
                            )
                            onEndGesture()
                        }
                    }
                }
            } else {
                // The secondary is missing or its id has left the event. It takes index 1 if the
                // primary sits at 0 and index 0 otherwise; for example, it takes 0 when the
                // primary is at index 2.
                updateSecondary(event, if (findPrimaryIndex(event) == 0) 1 else 0)
            }

            if (isReleaseEvent(event)) {
                return
            }
            // The previous offsets are copied after every event, so each delta covers exactly one
            // event.
            primaryPrev = getPrimaryOffset()
            secondaryPrev = getSecondaryOffset()
        } while (true)
    }

    /**
     * Takes the same steps as detectTransform, but copies the previous offsets at the top of each
     * pass and uses the release test as the loop condition. The release event is still processed
     * before the loop ends.
     */
    private suspend inline fun detectTransformSync(
        eventSource: TouchEventSource,
        component: Component?,
        onPan: (Float, Float) -> Unit,
        onRotate: (Float, Float, Float) -> Unit,
        onZoom: (Float, Float, Float) -> Unit,
        onEndGesture: () -> Unit
    ) {
        var firstEvent: MotionEvent = eventSource.currentEvent
        if (isReleaseEvent(firstEvent)) {
            return
        }
        begin(firstEvent, component)
        var prevAngle = Float.Companion.NaN
        var prevZoom = Float.Companion.NaN
        var event: MotionEvent

        do {
            val primaryPrev = getPrimaryOffset()
            val secondaryPrev = getSecondaryOffset()
            event = eventSource.awaitPointerEvent()
            if (event.actionMasked != MotionEvent.ACTION_MOVE) {
                prevAngle = Float.Companion.NaN
                prevZoom = Float.Companion.NaN
            }

            if (!hasPrimaryEvent(event)) {
                if (event.pointerCount == 1) {
                    updatePrimary(event, 0)
                    resetSecondary()
                } else if (hasSecondaryEvent(event)) {
                    updatePrimary(event, if (findSecondaryIndex(event) == 0) 1 else 0)
                } else {
                    initPointers(event)
                }
            } else if (!hasSecondaryPointer() && event.pointerCount < 2 || hasSecondaryEvent(event)) {
                val bothActive: Boolean = if (component != null) {
                    this.isPrimaryActive() && this.isSecondaryActive()
                } else {
                    this.hasPrimaryPointer() && this.hasSecondaryPointer()
                }
                if (bothActive) {
                    val primaryCurrent = this.getPrimaryOffset()
                    val secondaryCurrent = this.getSecondaryOffset()
                    if (primaryPrev.isSpecified && secondaryPrev.isSpecified && primaryCurrent.isSpecified && secondaryCurrent.isSpecified) {
                        val x = (primaryCurrent.x + secondaryCurrent.x) / 2f
                        val y = (primaryCurrent.y + secondaryCurrent.y) / 2f

                        onPan(
                            x - (primaryPrev.x + secondaryPrev.x) / 2f,
                            y - (primaryPrev.y + secondaryPrev.y) / 2f
                        )

                        if (prevAngle.isNaN()) {
                            prevAngle = atan2(
                                (secondaryPrev.y - primaryPrev.y),
                                (secondaryPrev.x - primaryPrev.x)
                            )
                        }

                        val angle = atan2(
                            (secondaryCurrent.y - primaryCurrent.y),
                            (secondaryCurrent.x - primaryCurrent.x)
                        )

                        onRotate(Math.toDegrees(Math.IEEEremainder((angle - prevAngle).toDouble(), 2 * Math.PI)).toFloat(), x, y)

                        if (prevZoom.isNaN()) {
                            prevZoom = hypot(
                                (secondaryPrev.x - primaryPrev.x),
                                (secondaryPrev.y - primaryPrev.y)
                            )
                        }

                        val distance = hypot(
                            (secondaryCurrent.x - primaryCurrent.x),
                            (secondaryCurrent.y - primaryCurrent.y)
                        )

                        onZoom(distance / prevZoom, x, y)
                        onEndGesture()
                        prevZoom = distance
                        prevAngle = angle
                    }
                } else {
                    if (component != null && !isPrimaryActive()) {
                        if (isSecondaryActive()) {
                            val secondary = this.getSecondaryOffset()
                            if (secondary.isSpecified && secondaryPrev.isSpecified) {

                                onPan(
                                    secondary.x - secondaryPrev.x,
                                    secondary.y - secondaryPrev.y
                                )
                                onEndGesture()
                            }
                        }
                    } else {
                        val primary = this.getPrimaryOffset()
                        if (primary.isSpecified && primaryPrev.isSpecified) {

                            onPan(
                                primary.x - primaryPrev.x,
                                primary.y - primaryPrev.y
                            )
                            onEndGesture()
                        }
                    }
                }
            } else {
                this.updateSecondary(event, if (this.findPrimaryIndex(event) == 0) 1 else 0)
            }

        } while (!isReleaseEvent(event))

    }


    /**
     * Returns Unspecified rather than Zero for an empty slot, so callers can tell a missing
     * pointer from one at the origin.
     */
    fun getPrimaryOffset(): Offset {
        // 验证引用
        if (primaryPointer.hasPointer()) {
            return primaryPointer.position
        } else {
            return Offset.Unspecified
        }
    }

    /**
     * Returns Int.MIN_VALUE for an empty slot, or -1 from findPointerIndex when the id is not in
     * the event. Callers only compare the result with 0.
     */
    fun findPrimaryIndex(eventSource: MotionEvent): Int {
        if (primaryPointer.hasPointer()) {
            return eventSource.findPointerIndex(primaryPointer.pointerId)
        } else {
            return -2147483648
        }
    }

    /**
     * 重置主要触点
     */
    fun resetPrimary() {
        primaryPointer.clear()
    }

    fun getSecondaryOffset(): Offset {
        if (secondaryPointer.hasPointer()) {
            return secondaryPointer.position
        } else {
            return Offset.Unspecified
        }
    }

    fun findSecondaryIndex(eventSource: MotionEvent): Int {
        if (secondaryPointer.hasPointer()) {
            return eventSource.findPointerIndex(secondaryPointer.pointerId)
        } else {
            return -2147483648
        }
    }

    /**
     * 重置辅助触点
     */
    fun resetSecondary() {
        secondaryPointer.clear()
    }

    /**
     * 重置
     */
    fun begin(event: MotionEvent, component: Component?) {
        // The component is stored first because updatePointer reads it for the hit test.
        this.component = component
        initPointers(event)
    }

    /**
     * 主要触点是否有效
     */
    fun isPrimaryActive(): Boolean = primaryPointer.active

    /**
     * 是否有主触点
     */
    private fun hasPrimaryPointer(): Boolean = primaryPointer.hasPointer()

    /**
     * 辅助触点是否有效
     */
    fun isSecondaryActive(): Boolean = secondaryPointer.active

    /**
     * 是否有辅助触点
     */
    fun hasSecondaryPointer(): Boolean = secondaryPointer.hasPointer()

    /**
     * 是否接收主触点事件
     */
    fun hasPrimaryEvent(event: MotionEvent): Boolean =
        updatePointerPosition(event, primaryPointer)

    private fun updatePointerPosition(
        event: MotionEvent,
        pointerState: PointerState
    ): Boolean {
        if (!pointerState.hasPointer()) {
            return false
        }
        // If the id is no longer in the event, the slot is cleared so a lifted pointer stops being
        // tracked. Otherwise only the position is refreshed and active stays as it was.
        val pointerIndex = event.findPointerIndex(pointerState.pointerId)
        if (pointerIndex == -1) {
            pointerState.clear()
            return false
        }
        pointerState.position = toOffset(event, pointerIndex)
        return true
    }

    /**
     * 是否接收辅助触点事件
     */
    fun hasSecondaryEvent(event: MotionEvent): Boolean =
        updatePointerPosition(event, secondaryPointer)

    /**
     * 初始化触点
     */
    fun initPointers(event: MotionEvent) {
        // With a single pointer, index 1 is out of range, so the secondary slot ends up empty.
        updatePrimary(event, 0)
        updateSecondary(event, 1)
    }

    /**
     * 更新主要触点位置
     */
    fun updatePrimary(event: MotionEvent, index: Int) =
        updatePointer(event, index, primaryPointer)

    /**
     * 更新辅助触点位置
     */
    fun updateSecondary(event: MotionEvent, index: Int) =
        updatePointer(event, index, secondaryPointer)

    /**
     * 指定索引的触点位置
     */
    private fun toOffset(event: MotionEvent, index: Int): Offset {
        val x = event.getX(index)
        val y = event.getY(index)
        return Offset(x, y)
    }

    /**
     * 触点状态
     */
    private class PointerState(
        var pointerId: Int, var position: Offset, var active: Boolean
    ) {
        /**
         * 是否有触点引用
         */
        fun hasPointer(): Boolean = pointerId != Int.MIN_VALUE

        /**
         * Performs the same reset as the out-of-range branch of updatePointer.
         */
        fun clear() {
            pointerId = Int.MIN_VALUE
            position = Offset.Zero
            active = false
        }
    }

}
