package unnamed

import androidx.lifecycle.Lifecycle

/**
 * A virtual fragment that follows the lifecycle of the screen hosting it (see VirtualFragmentLifecycleObserver).
 */
interface LifecycleFragmentHost {
    fun onLifecycleEvent(event: Lifecycle.Event)
}
