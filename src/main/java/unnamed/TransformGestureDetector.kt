package unnamed

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.collection.MutableObjectList
import androidx.collection.ObjectList
import androidx.collection.SparseArrayCompat
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isUnspecified
import androidx.core.util.Pools
import kotlin.math.abs
import kotlin.math.atan2

/**
 * A gesture detector for gestures like pan, zoom, and rotation.
 *
 * This gesture handles motion events and processes them into user-understandable data. The data is
 * then dispatched via [TransformListener], which receives pan, zoom and rotation updates.
 *
 * [onTouchEvent] only returns true when the MotionEvent is related to pan, zoom, or rotation,
 * such that it can be used in the MotionEvent processing pipeline to determine consumption.
 *
 * @param context The context to use for accessing system services like [ViewConfiguration].
 */
internal class TransformGestureDetector(context: Context) {

    private val viewConfiguration = ViewConfiguration.get(context)
    private val touchSlop = viewConfiguration.scaledTouchSlop

    /**
     * Holds up to ten recycled PointerChange objects. releaseChanges returns each event's changes
     * here, and obtainChange allocates a new one when the pool is empty.
     */
    private val changePool = Pools.SimplePool<PointerChange>(10)
    /**
     * Last seen position and pressed state per pointer id, which supply each change's previous
     * values. It is cleared only by reset, so lifted pointers stay here with pressed false.
     */
    private val pointerStates = SparseArrayCompat<PointerInputData>()
    private val currentEvent = GestureFrame()

    private var listener: TransformListener? = null
    private var isTransforming = false
    private var isPanOnly = false

    private var scale = 1f
    private var rotation = 0f
    private var totalPan = Offset.Zero

    private var isFullTransformEnabled = true
    /**
     * When set, rotation is reported as zero unless rotation alone exceeded the touch slop when
     * the transform started.
     */
    private var isRotationEnabled: Boolean = false

    /**
     * Represents a single pointer change within a frame.
     */
    data class PointerChange(
        var position: Offset,
        var previousPosition: Offset,
        var pressed: Boolean,
        var previousPressed: Boolean,
    ) {
        /**
         * Resets all fields to their default values.
         */
        fun reset() {

            position = Offset.Unspecified
            previousPosition = Offset.Unspecified
            pressed = false
            previousPressed = false

        }
    }

    /**
     * Represents the current state of a pointer.
     */
    data class PointerInputData(var position: Offset, var pressed: Boolean)

    /**
     * A single gesture frame, containing all pointer changes of the current [MotionEvent] and the
     * centroids and average pointer distances derived from them.
     *
     * Gesture Processing Workflow:
     * When processing a gesture, the detector follows this sequence:
     * 1. Updates the pointer information and retrieves the current frame.
     * 2. Updates the centroid position.
     * 3. Calculates the zoom, rotation and pan based on the updated pointer positions.
     * 4. Processes these values to determine if a transformation is occurring(Pan, Zoom, or Rotation).
     * 5. Notifies listeners about any transformation changes if detected.
     *
     * @property changes A mutable list of [PointerChange] representing changes in pointer states.
     * @property centroid The centroid of the current positions of the active pointers.
     * @property pan The centroid of the previous positions of the active pointers.
     * @property zoom The average distance of the current positions of the active pointers from [centroid].
     * @property rotation The average distance of the previous positions of the active pointers from [pan].
     */
    class GestureFrame(
         val changes: MutableObjectList<PointerChange> = MutableObjectList(),
    ) {
        var centroid: Offset = Offset.Unspecified
        var pan: Offset = Offset.Unspecified
        var zoom: Float = 0f
        var rotation: Float = 0f

        fun reset(){

            centroid=Offset.Unspecified
            pan=Offset.Unspecified
            zoom=0f
            rotation=0f
        }


    }


    /**
     * Callback for when the transform is updated.
     */
    fun interface TransformListener {
        /**
         * Indicates that the transformation has been updated in an on-going gesture.
         *
         * @param centroid The center of the gesture in the previous frame.
         * @param pan The pan offset.
         * @param zoom The zoom scale factor.
         * @param rotation The rotation angle.
         */
        fun onTransform(centroid: Offset, pan: Offset, zoom: Float, rotation: Float)
    }

    /** Updates the centroids and average pointer distances of the frame from its active pointer changes. */
    private fun GestureFrame.updateCentroid() {

        var currentSum = Offset.Zero
        var previousSum = Offset.Zero
        var activePointerCount = 0
        // Only pointers down in both this and the previous event count. A pointer's first down and
        // its lifting event therefore never shift the centroid.
        changes.forEach { change ->
            if (change.pressed && change.previousPressed) {
                currentSum += change.position
                previousSum += change.previousPosition

                activePointerCount++
            }
        }
        if (activePointerCount == 0) {
            centroid= Offset.Unspecified
            pan=Offset.Unspecified
            zoom=0f
            rotation=0f
            return
        }


        val scale = activePointerCount.toFloat()
        // Example: pointers at (0,0) and (100,0) give a centroid of (50,0) and an average distance
        // of 50.
        centroid = currentSum / scale
        pan = previousSum / scale

        var dc1 = 0f
        var dc2 = 0f
        changes.forEach { change ->
            if (change.pressed && change.previousPressed) {
                val dx = (change.position - centroid).getDistance()
                dc1 = dc1 + dx
                val dx2 = (change.previousPosition - pan).getDistance()
                dc2 = dc2 + dx2

            }
        }
        zoom = dc1 / scale
        rotation = dc2 / scale


    }

    /**
     * Calculates the zoom factor.
     *
     * @return The zoom factor.
     */
    // Note: This zoom factor represents the rate of scaling since the last frame. If it is
    // not one, then it means that the user is currently manipulating the zoom.
    private fun GestureFrame.calculateZoom(): Float =
        if (zoom != 0f && rotation != 0f)
            /**
             * Ratio of the current to the previous average spread, so a spread going from 50 to 60
             * gives 1.2. With one active pointer both spreads are zero and the factor stays 1.
             */
            zoom / rotation
        else // Do not calculate zoom if there are no pointers down
            1f

    // Note: This rotation amount represents the degree of rotation since the last frame.
    // If it is non-zero, then it means that the user is currently manipulating the rotation.
    private fun GestureFrame.calculateRotation(): Float {
        val activeCount = sumOf(changes) { change ->
            if (change.previousPressed && change.pressed) {
                1
            } else {
                0
            }
        }

        // A single pointer has no angle around its own centroid, so rotation needs at least two.
        if (activeCount < 2) {
            return 0f
        }

        val center = centroid
        val lastCentroid = pan
        if (center.isUnspecified || lastCentroid.isUnspecified) {
            return 0f
        }

        var totalAngle = 0f
        var totalWeight = 0f
        changes.forEach { change ->
            if (change.pressed && change.previousPressed) {
                val previousOffset = change.previousPosition - lastCentroid
                val currentOffset = change.position - center
                val previousAngle = angleOf(previousOffset)
                val currentAngle = angleOf(currentOffset)
                var deltaAngle = currentAngle - previousAngle
                // Each pointer's angle change is weighted by its mean distance from the centroid,
                // so pointers near the center contribute little.
                val weight = (previousOffset + currentOffset).getDistance() / 2f
                // Wraps the change into -180..180 so crossing the boundary counts as a small turn:
                // 170 to -170 gives 20, not -340.
                if (deltaAngle > 180) {
                    deltaAngle -= 360
                } else if (deltaAngle < -180) {
                    deltaAngle += 360
                }
                totalAngle += deltaAngle * weight
                totalWeight += weight
            }
        }
        // Zero when every active pointer sits on the centroid in both events, which would
        // otherwise divide by zero.
        if (totalWeight == 0f) {
            return 0f
        }

        return totalAngle / totalWeight
    }

    // Note: This pan amount represents the degree of pan since the last frame.
    // If it is non-zero, then it means that the user is currently manipulating the pan.
    private fun GestureFrame.calculatePan(): Offset {

        // pan is always set together with centroid, so checking centroid covers both.
        if (centroid.isUnspecified){
            return Offset.Zero
        }

        // Movement of the centroid since the previous event.
        return centroid - pan
    }

    /**
     * Sets whether the touch slop has to be exceeded before a transform starts; otherwise the
     * transform starts with the first event.
     *
     * @param enabled `true` if the touch slop has to be exceeded, `false` otherwise.
     */
    fun setFullTransformEnabled(enabled: Boolean): TransformGestureDetector {

        isFullTransformEnabled=enabled
        return this
    }

    /**
     * Sets whether rotation is reported as zero unless rotation alone exceeded the touch slop
     * when the transform started.
     *
     * @param enabled `true` to suppress such rotation, `false` otherwise.
     */

    fun setRotationEnabled(enabled: Boolean): TransformGestureDetector {

        isRotationEnabled=enabled
        return this
    }



    /**
     * Sets the gesture state listener.
     *
     * @param listener The listener for gesture state changes.
     * @return The updated `TransformGestureDetector` instance.
     */
    fun setListener(listener: TransformListener): TransformGestureDetector {

        this.listener=listener
        return this
    }

    /**
     * Detects occurrences of transform gestures over a series of [MotionEvent]s.
     *
     * @param motionEvent The motion event to be processed for gesture detection.
     * @return true if the current series of [MotionEvent]s includes a transform gesture, otherwise
     *   false.
     */

    fun onTouchEvent(motionEvent: MotionEvent): Boolean {

        // A new gesture starts from fresh accumulators and pointer state before the down event is
        // recorded.
        if (motionEvent.actionMasked==MotionEvent.ACTION_DOWN) {

            reset()
        }

        // Cancel clears all state and reports no consumption, and no transform is dispatched.
        if (motionEvent.actionMasked == MotionEvent.ACTION_CANCEL) {
            reset()
            return false
        }

        val currentFrame = updatePointers(motionEvent)

        // Update the centroid position to reflect the current state of the gesture.
        currentFrame.updateCentroid()

        // Calculate the current zoom level based on the updated pointer positions.
        val zoom = currentFrame.calculateZoom()

        // Calculate the current rotation angle based on the updated pointer positions.
        val rotate = currentFrame.calculateRotation()

        // Calculate the current pan offset based on the updated pointer positions.
        val pan = currentFrame.calculatePan()

        /*
            If we are not actively transforming,
            then check if we need to start transforming.
            Only enter the transforming state if one of the following conditions is met:
            - scale change > slop
            - rotation change > slop
            - pan change > slop
         */
        if (!isTransforming) {
            // Before the transform starts, changes accumulate so that slow movement still crosses
            // the slop. Once it starts, these totals are no longer updated.
            if (isFullTransformEnabled) {
                scale *= zoom
                rotation += rotate
                totalPan += pan
                // Each test is in pixels: scale change times the previous average spread, and
                // rotation as arc length at that radius. Example: with a 100 px spread, scale 1.1
                // gives 10 px and 10 degrees gives about 17.5 px.
                if (abs(1 - scale) * currentFrame.rotation > touchSlop ||
                    abs((rotation * Math.PI.toFloat() * currentFrame.rotation) / 180) > touchSlop ||
                    totalPan.getDistance() > touchSlop ) {
                    isTransforming = true
                    // Rotation stays zeroed for the rest of the gesture when suppression is set
                    // and rotation alone was under the slop at the start.
                    isPanOnly = isRotationEnabled && abs((rotation * Math.PI.toFloat() * currentFrame.rotation) / 180) < touchSlop

                }
            }else{

                isTransforming=true
                // Without the slop check there is no rotation measure, so with suppression set,
                // rotation is always zeroed.
                isPanOnly=isRotationEnabled

            }
        }

        if (isTransforming) {

            val rotation = if (isPanOnly) 0f else rotate
            // Events with no change dispatch nothing. The previous event's centroid is passed as
            // the gesture center.
            if (rotation != 0f || zoom != 1f || pan != Offset.Zero) {
                notifyTransform(currentFrame.pan, pan, zoom, rotation)

            }
        }

        // Stays true after the pointers lift, until the next down or cancel.
        return isTransforming
    }

    private fun updatePointers(motionEvent: MotionEvent): GestureFrame {

        val actionIndex=motionEvent.actionIndex

        // Release all previous pointer changes to the pool
        releaseChanges()

        // Iterate through all pointers in the MotionEvent
        for (i in 0 until motionEvent.pointerCount) {

            // Get the unique identifier for the current pointer
            val pointerId = motionEvent.getPointerId(i)

            // Get the current position of the pointer
            val position = Offset(motionEvent.getX(i), motionEvent.getY(i))

            // Determine if the current pointer is pressed based on the action type
            val pressed = when {

                // Only the pointer at the action index can be lifting; every other pointer in the
                // event is still down.
                i == actionIndex -> {

                    when (motionEvent.actionMasked) {
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL,
                        MotionEvent.ACTION_POINTER_UP -> false

                        else -> true
                    }
                }

                else -> true
            }

            // Retrieve the state of the current pointer from the cache
            val pointerState = pointerStates.get(pointerId)

            // Create a PointerChange object to represent the current state of the pointer
            val pointerChange = obtainChange(
                position,
                pointerState?.position ?: Offset.Unspecified,
                pressed,
                pointerState?.pressed ?: false
            )

            // Update the pointer state in the cache with the new position and pressed state
            if (pointerState == null) {
                // For a first-seen id the change has previousPressed false, so the pointer joins
                // the frame only from its next event.
                pointerStates.put(
                    pointerId,
                    PointerInputData(pointerChange.position, pointerChange.pressed)
                )
            } else {
                pointerState.position = pointerChange.position
                pointerState.pressed = pointerChange.pressed
            }

            // Add the PointerChange object to the current list of events for processing
            currentEvent.changes.add(pointerChange)
        }

        // Return the current GestureFrame instance, which now contains the updated pointer changes
        return currentEvent
    }


    /**
     * Integer total of the selector over an ObjectList.
     */
    private inline fun <T> sumOf(list: ObjectList<T>, selector: (T) -> Int): Int {

        var total = 0

        list.forEach { total += selector(it) }

        return total
    }

    fun reset(){

        scale=1f
        rotation=0f
        totalPan=Offset.Zero
        isPanOnly=false
        isTransforming=false
        pointerStates.clear()

    }

    private fun obtainChange(
        position: Offset,
        previousPosition: Offset,
        pressed: Boolean,
        previousPressed: Boolean,
    ): PointerChange {

        val instance=changePool.acquire()
        return if (instance!=null){

            instance.position=position
            instance.previousPosition=previousPosition
            instance.pressed=pressed
            instance.previousPressed=previousPressed

            instance
        }else{
            PointerChange(position,previousPosition,pressed,previousPressed)

        }
    }

    /**
     * Angle in degrees from atan2(x, y), with a zero offset mapped to 0. Only differences between
     * two angles are used.
     */
    private fun angleOf(offset: Offset): Float =
        if (offset.x == 0.0f && offset.y == 0.0f) 0f
        else (-atan2(offset.x, offset.y) * 180f) / Math.PI.toFloat()

    private fun notifyTransform(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {

        listener?.onTransform(centroid,pan,zoom,rotation)


    }

    /**
     * Returns the last event's changes to the pool before new ones are obtained. Clearing the list
     * keeps recycled objects out of it.
     */
    private fun releaseChanges() {
        currentEvent.changes.forEach { change ->

            changePool.release(change)

        }

        currentEvent.changes.clear()

    }

}
