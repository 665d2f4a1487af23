/*
 * Starts animated scrolls of a LinearLayoutManager to an adapter position through a
 * LinearSmoothScroller subclass with configurable snap preference, speed, stop callback and offset
 * calculation. The general entry points center the target item via centerDelta and run an optional
 * callback when scrolling stops. The start variants align the item's start edge and take no
 * callback. The RecyclerView overloads do nothing unless the view's layout manager is linear.
 */
package unnamed

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

object SmoothScrollHelper {
    /**
     * Replaces the scroller's default calculateDtToFit, taking the same arguments and returning
     * the pixel offset to move the view by.
     */
    fun interface DtCalculator {
        fun computeDt(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int
    }

    class CallbackSmoothScroller(
        context: Context,
        private val snapPreference: Int = LinearSmoothScroller.SNAP_TO_ANY,
        private val millisPerInch: Float = 50f,
        /**
         * Lambda callback being executed after scrolling
         * when call [smoothScrollView] and [smoothScrollManager].
         */
        private val onStopCallback: (() -> Unit)? = null,
        private val dtCalculator: DtCalculator? = null
    ) : LinearSmoothScroller(context) {

        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // A supplied calculator takes over entirely, because the return exits
            // calculateDtToFit, so the base logic runs only without one.
            dtCalculator?.also {
                return it.computeDt(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
            }

            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
        }

        /**
         * Gives milliseconds per pixel: the default 50 at 420 dpi yields about 0.119 ms per pixel,
         * so larger values scroll slower.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return millisPerInch / displayMetrics.densityDpi
        }

        override fun getHorizontalSnapPreference(): Int = snapPreference
        override fun getVerticalSnapPreference(): Int = snapPreference

        override fun onStop() {
            // Base cleanup runs before the callback, so the scroller has already stopped when the
            // callback runs.
            super.onStop()
            onStopCallback?.invoke()
        }
    }

    private fun centerDelta(
        childStart: Int, childEnd: Int, parentStart: Int, parentEnd: Int, snapPreference: Int
    ): Int {
        // Uses integer midpoints: a child at 100..300 in a parent at 0..1000 gives centers 200 and
        // 500, a delta of 300 that moves the child forward to the center; snapPreference is
        // ignored.
        val childCenter = (childEnd - childStart) / 2 + childStart
        val parentCenter = (parentEnd - parentStart) / 2 + parentStart
        return parentCenter - childCenter
    }

    fun smoothScrollManager(
        manager: LinearLayoutManager,
        context: Context,
        targetPosition: Int,
        millisPerInch: Float = 50f,
        onStopCallback: (() -> Unit)? = null
    ) {
        val scroller =
            CallbackSmoothScroller(
                context,
                LinearSmoothScroller.SNAP_TO_ANY,
                millisPerInch,
                onStopCallback,
                SmoothScrollHelper::centerDelta
            )
        // The target is set before startSmoothScroll, which reads it when the scroll begins.
        scroller.targetPosition = targetPosition
        manager.startSmoothScroll(scroller)
    }

    fun smoothScrollView(
        view: RecyclerView,
        targetPosition: Int,
        millisPerInch: Float = 50f,
        onStopCallback: (() -> Unit)? = null
    ) {
        val manager = view.layoutManager as? LinearLayoutManager
        manager?.also {
            smoothScrollManager(
                it,
                view.context,
                targetPosition,
                millisPerInch,
                onStopCallback
            )
        }
    }

    fun smoothScrollManagerToStart(
        manager: LinearLayoutManager,
        context: Context,
        targetPosition: Int,
        millisPerInch: Float = 50f,
    ) {
        // No calculator is passed, so the base fit logic aligns the item's start edge with the box
        // start.
        val scroller = CallbackSmoothScroller(context, LinearSmoothScroller.SNAP_TO_START, millisPerInch)
        scroller.targetPosition = targetPosition
        manager.startSmoothScroll(scroller)
    }

    fun smoothScrollViewToStart(
        view: RecyclerView,
        targetPosition: Int,
        millisPerInch: Float = 50f
    ) {
        val manager = view.layoutManager
        if (manager is LinearLayoutManager) {
            smoothScrollManagerToStart(
                manager,
                view.context,
                targetPosition,
                millisPerInch
            )
        }
    }
}
