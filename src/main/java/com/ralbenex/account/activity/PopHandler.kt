package com.ralbenex.account.activity

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import com.ralbenex.account.virtualfragment.PopLoginRoute
import com.ralbenex.account.virtualfragment.VirtualFragmentResult
import unnamed.VirtualFragmentContent

/**
 * A login popup: [getPopType] tells the opener what to resume after a successful login; [pop]
 * closes it as cancelled, [popSilently] closes it once the user has logged in.
 */
interface PopHandler {
    fun getPopType(): Int

    fun setPopType(popType: Int)

    /** Whether a finished login closes the popup. */
    fun isPopEnabled(): Boolean = true

    fun pop()

    fun popSilently()

    object PopNavigator {
        /**
         * Cancels the popup. As its activity's first page it goes through the activity's back
         * handling, so the activity's own close checks apply.
         */
        @JvmStatic
        fun pop(handler: PopHandler, activity: ComponentActivity?, route: PopLoginRoute?) {
            val manager = (handler as? VirtualFragmentContent<*>)?.manager
            if (manager != null && route != null && !with(manager) { route.isMainRoute() }) {
                manager.popToRoute(route, true)
            } else {
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }

        /** Closes the popup with RESULT_OK for its opener (the activity's result when it is the first page). */
        @JvmStatic
        fun popSilently(handler: PopHandler, activity: ComponentActivity?, route: PopLoginRoute?) {
            val manager = (handler as? VirtualFragmentContent<*>)?.manager
            if (manager != null && route != null && !with(manager) { route.isMainRoute() }) {
                manager.completeWithResult(route, VirtualFragmentResult(Activity.RESULT_OK))
            } else if (activity != null) {
                activity.setResult(Activity.RESULT_OK)
                ActivityCompat.finishAfterTransition(activity)
            }
        }
    }
}
