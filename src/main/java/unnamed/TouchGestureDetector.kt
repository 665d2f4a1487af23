package unnamed

import android.os.Build
import android.view.MotionEvent
import androidx.annotation.RequiresApi
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Detects move, rotate and scale gestures from up to two tracked pointers
 * and reports them to a [GestureListener].
 * */
class TouchGestureDetector {

    interface GestureListener {
        fun onScale(
            event: MotionEvent,
            scaleFactor: Float,
            pivotX: Float,
            pivotY: Float
        )

        fun onMove(event: MotionEvent, dx: Float, dy: Float)

        /**
         * Callback for rotation event.
         *
         * @param event current motion event
         * @param degrees rotation amount in degrees
         */
        fun onRotate(event: MotionEvent, degrees: Float, pivotX: Float, pivotY: Float)
    }

    fun interface HitTester {
        fun contains(x: Float, y: Float): Boolean
    }


    /**
     * Converts radians to degrees, e.g. PI/2 gives 90.
     */
    fun Number.numberToDegrees(): Float = Math.toDegrees(this.toDouble()).toFloat()

    var listener: GestureListener? = null
    private var hitTester: HitTester? = null

    open class NoOpGestureListener : GestureListener {
        override fun onScale(
            event: MotionEvent,
            scaleFactor: Float,
            pivotX: Float,
            pivotY: Float
        ) {
        }

        override fun onMove(event: MotionEvent, dx: Float, dy: Float) {
        }

        override fun onRotate(event: MotionEvent, degrees: Float, pivotX: Float, pivotY: Float) {
        }
    }

    class TouchPointer(val pointerId: Int) {
        constructor(event:MotionEvent):this(event.getPointerId(event.actionIndex))

        var lastX = Float.NaN
            private set
        var lastY = Float.NaN
            private set
        var x = Float.NaN
            private set
        var y = Float.NaN
            private set

        // Currently unused.
        private var spareX = Float.NaN

        private var spareY = Float.NaN

        /**
         * Returns the raw X of this pointer in [event], or NaN if the pointer is absent.
         */
        @RequiresApi(Build.VERSION_CODES.Q)
        fun getRawX(event: MotionEvent) = event.findPointerIndex(pointerId).let { pointerIndex ->
            if (pointerIndex >= 0) event.getRawX(pointerIndex) else Float.NaN
        }

        /**
         * Returns the raw Y of this pointer in [event], or NaN if the pointer is absent.
         */
        @RequiresApi(Build.VERSION_CODES.Q)
        fun getRawY(event: MotionEvent) = event.findPointerIndex(pointerId).let { pointerIndex ->
            if (pointerIndex >= 0) event.getRawY(pointerIndex) else Float.NaN
        }

        /**
         * Determines whether the pointer represents to the specified event pointer or id.
         * */
        override fun equals(other: Any?): Boolean = when {
            other == null -> false
            // Matches a MotionEvent by the pointer at its action index, and an Int by pointer id;
            // hashCode is the id.
            other is MotionEvent -> pointerId == other.getPointerId(other.actionIndex)
            other is TouchPointer -> pointerId == other.pointerId
            other is Int -> pointerId == other
            else -> false
        }

        override fun hashCode(): Int = pointerId

        /**
         * Returns the X of this pointer in [event], or NaN if the pointer is absent.
         */
        fun readX(event: MotionEvent) = event.findPointerIndex(pointerId).let { pointerIndex ->
            if (pointerIndex >= 0) event.getX(pointerIndex) else Float.NaN
        }

        /**
         * Returns the Y of this pointer in [event], or NaN if the pointer is absent.
         */
        fun readY(event: MotionEvent) = event.findPointerIndex(pointerId).let { pointerIndex ->
            if (pointerIndex >= 0) event.getY(pointerIndex) else Float.NaN
        }

        /**
         * This method specifies whether this pointer is related to an event pointer.
         * */
        fun hasPointer(event: MotionEvent) = event.findPointerIndex(pointerId) >= 0

        /**
         * Moves the current position to the last one and reads the new one from [event].
         * Returns true only if both positions are known.
         */
        fun updatePosition(event: MotionEvent): Boolean {
            lastX = x
            lastY = y
            x = readX(event)
            y = readY(event)

            // A freshly created pointer without a read position returns false here, so its first
            // move produces no report.
            return !lastX.isNaN() && !lastY.isNaN() && !x.isNaN() && !y.isNaN()
        }

        override fun toString(): String =
            "TouchEvent(pointerId=$pointerId, lastX=$lastX, lastY=$lastY, x=$x, y=$y)"
    }


    var firstPointer: TouchPointer? = null
        private set
    var secondPointer: TouchPointer? = null
        private set
    /**
     * Without a hit tester any pointer is accepted and its position stays NaN. With one, the
     * pointer must be present in the event and inside the hit area. A null pointerId means the
     * pointer at the action index.
     */
    private fun createPointer(event: MotionEvent, pointerId: Int? = null): TouchPointer? {
        val resolvedPointerId = pointerId ?: event.getPointerId(event.actionIndex)
        val detector = hitTester
        if (detector == null) {
            return TouchPointer(resolvedPointerId)
        } else {
            val actionIndex = event.findPointerIndex(resolvedPointerId)
            if (actionIndex != -1 && detector.contains(
                    event.getX(actionIndex),
                    event.getY(actionIndex)
                )
            ) {
                // Reading the position now lets the next move compute a delta at once.
                return TouchPointer(resolvedPointerId).apply {
                    updatePosition(event)
                }
            } else {
                // The pointer is outside the hit area.
                return null
            }
        }
    }

    private fun updatePointers(event: MotionEvent) {
        val firstPointer = firstPointer
        val secondPointer = secondPointer

        // The first pointer is unknown or no longer reported by the event.
        // Reassign both pointers from the pointers of the event.
        if (firstPointer?.hasPointer(event) != true) {
            this.firstPointer = null
            this.secondPointer = null
            repeat(event.pointerCount) { pointerIndex ->
                if (this.firstPointer == null) {
                    this.firstPointer = createPointer(event, event.getPointerId(pointerIndex))
                } else if (this.secondPointer == null) {
                    this.secondPointer = createPointer(event, event.getPointerId(pointerIndex))
                }

                // Stop as soon as both slots are filled; later pointers stay untracked.
                if (this.firstPointer != null && this.secondPointer != null) {
                    return
                }
            }

            return
        }

        // We've known the first pointer.
        // If the second pointer is still reported and differs from the first one, keep it.
        if (secondPointer?.hasPointer(event) == true && secondPointer != firstPointer) {
            return
        }

        this.secondPointer = null

        // At least 2 pointers are reported by the event.
        if (event.pointerCount >= 2) {
            // Take the first pointer other than firstPointer that can be tracked.
            repeat(event.pointerCount) { pointerIndex ->
                val pointerId = event.getPointerId(pointerIndex)
                // Compares by pointer id, so the first pointer is never taken again as the second.
                if (!firstPointer.equals(pointerId)) {
                    this.secondPointer = createPointer(event, pointerId)
                    if (this.secondPointer != null) {
                        return
                    }
                }
            }
        }
    }

    fun hasAnyPointer() = firstPointer != null || secondPointer != null

    fun hasBothPointers() = firstPointer != null && secondPointer != null

    fun handleTouch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                firstPointer = createPointer(event)
            }

            MotionEvent.ACTION_UP -> {
                firstPointer = null
            }

            MotionEvent.ACTION_MOVE -> {
                // update pointers
                updatePointers(event)

                val firstPointer = firstPointer
                val secondPointer = secondPointer

                if (firstPointer != null) {
                    // Either position is unknown, so no delta can be formed.
                    if (!firstPointer.updatePosition(event)) {
                        return true // Skip this move event report.
                    }

                    val fx = firstPointer.lastX
                    val fy = firstPointer.lastY
                    val fx2 = firstPointer.x
                    val fy2 = firstPointer.y

                    if (secondPointer != null) {
                        if (!secondPointer.updatePosition(event)) {
                            return true // Skip this move event report.
                        }

                        val sx = secondPointer.lastX
                        val sy = secondPointer.lastY
                        val sx2 = secondPointer.x
                        val sy2 = secondPointer.y

                        // The pivot is the midpoint of both pointers. If first goes (0,0)->(2,0)
                        // and second (10,0)->(12,0), the pivot moves from (5,0) to (7,0), so
                        // onMove gets dx 2.
                        val pivotX = (fx2 + sx2) / 2f
                        val pivotY = (fy2 + sy2) / 2f

                        val pdx = pivotX - (fx + sx) / 2f
                        val pdy = pivotY - (fy + sy) / 2f

                        // Callbacks always run in the order move, rotate, scale for one event.
                        listener?.onMove(event, pdx, pdy)

                        val fcy = sy - fy
                        val fcx = sx - fx
                        // Rotation is the change in angle of the line from first to second
                        // pointer: (10,0) to (0,10) relative to first is 0 to PI/2, reported as 90
                        // degrees.
                        val ffr = atan2(fcy, fcx)

                        val scy = sy2 - fy2
                        val scx = sx2 - fx2
                        val sfr = atan2(scy, scx)

                        listener?.onRotate(event, Math.IEEEremainder((sfr - ffr).toDouble(), 2 * Math.PI).numberToDegrees(), pivotX, pivotY)

                        val ffl = sqrt(fcy.pow(2) + fcx.pow(2))
                        val fsl = sqrt(scy.pow(2) + scx.pow(2))

                        // Ratio of new to old pointer distance, e.g. 10 to 20 gives 2. Equal
                        // previous positions give a zero distance and a factor of Infinity or NaN.
                        val scaleFactor = (fsl / ffl)

                        listener?.onScale(event, scaleFactor, pivotX, pivotY)
                    } else {
                        // With one tracked pointer only translation is reported.
                        listener?.onMove(event, fx2 - fx, fy2 - fy)
                    }
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                if (secondPointer == null) {
                    // Only a single extra pointer is tracked; further pointers are ignored until a
                    // slot frees up.
                    secondPointer = createPointer(event)
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                var removedPointer: TouchPointer? = null
                // If the second pointer lifts it is dropped. If the first lifts, the second is
                // promoted to first. With no second pointer nothing changes here.
                secondPointer?.let { sp ->
                    if (sp.equals(event)) {
                        removedPointer = secondPointer
                        secondPointer = null
                    } else if (firstPointer?.equals(event) == true) {
                        removedPointer = firstPointer
                        firstPointer = secondPointer
                        secondPointer = null
                    }
                }

                // A tracked pointer went up while other pointers remain:
                // pick one of the remaining pointers as the new second pointer.
                removedPointer?.let { rp ->
                    if (event.pointerCount >= 3) {
                        val fp = firstPointer ?: return@let

                        repeat(event.pointerCount) { pointerIndex ->
                            val pointerId = event.getPointerId(pointerIndex)
                            if (!rp.equals(pointerId) && !fp.equals(pointerId)) {
                                secondPointer = createPointer(event, pointerId)
                                if (secondPointer != null) {
                                    // Stop at the first remaining pointer that passes the hit
                                    // test.
                                    return true
                                }
                            }
                        }
                    }
                }
            }
        }

        return true
    }

    fun withListener(listener: GestureListener?): TouchGestureDetector {
        this.listener = listener
        return this@TouchGestureDetector
    }

    fun withHitTester(hitTester: HitTester?): TouchGestureDetector {
        this.hitTester = hitTester
        return this@TouchGestureDetector
    }

    open class GestureListenerAdapter(val target: ImageTransform2) : GestureListener {

        /**
         * Notifies the target has transformed.
         * */
        open fun onTransformed() {
        }

        override fun onScale(
            event: MotionEvent,
            scaleFactor: Float,
            pivotX: Float,
            pivotY: Float
        ) {
            // Uniform scale: the same factor is used for both axes.
            target.scaleAroundPoint(scaleFactor, scaleFactor, pivotX, pivotY)
            onTransformed()
        }

        override fun onMove(event: MotionEvent, dx: Float, dy: Float) {
            target.translateBy(dx, dy)
            onTransformed()
        }

        override fun onRotate(event: MotionEvent, degrees: Float, pivotX: Float, pivotY: Float) {
            target.setRotationAt(degrees, pivotX, pivotY)
            onTransformed()
        }
    }
}
