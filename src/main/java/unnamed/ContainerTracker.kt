package unnamed

import com.ralbenex.commont.base.activity.ContainerActivity
import java.lang.ref.WeakReference

/**
 * Keeps the container activity that needs unlocking and is alive now; weakly, so a destroyed
 * container is never kept.
 */
object ContainerTracker {
    private var current: WeakReference<ContainerActivity>? = null

    fun setCurrent(activity: ContainerActivity?) {
        current = activity?.let { WeakReference(it) }
    }

    /** Clears the slot only if it still holds [activity]. */
    fun clearIfCurrent(activity: ContainerActivity) {
        if (current?.get() === activity) current = null
    }
}
