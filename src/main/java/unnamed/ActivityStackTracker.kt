/*
 * Mirrors the activity lifecycle into the ActivityStack singleton's stack once registered:
 * creating an activity pushes it, resuming a non-top activity swaps it to the top, and destroying
 * one removes it, with each change incrementing stackVersion.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.util.Collections

class ActivityStackTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityStack.getStack(ActivityStack.instance).push(activity)
        ActivityStack.stackVersion++
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        with(ActivityStack.getStack(ActivityStack.instance)) {
            // Yields -1 for an activity that was never pushed, such as one created before
            // registration, so the swap is skipped.
            val index = lastIndexOf(activity)
            // Move the resumed activity to the top of the stack
            if (index >= 0 && index != size - 1) {
                // Only two slots are exchanged, so [A, B, C] with A resumed becomes [C, B, A].
                Collections.swap(this, index, this.size - 1)
                ActivityStack.stackVersion++
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        ActivityStack.getStack(ActivityStack.instance).remove(activity)
        ActivityStack.stackVersion++
    }
}
