package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.bodybeautify.controller.onekey.NewOneKeyController
import kotlinx.coroutines.launch

class OneKeyPanel : ContentEmitter<NewOneKeyController, OneKeyStyleBinder>() {

    /**
     * Removes the observers of [owner] from both states, then runs [filter] with a predicate
     * that accepts everything. Exceptions are ignored.
     */
    fun detachObservers(owner: LifecycleOwner) {
        // The work runs in the lifecycle scope of the owner and is skipped once that scope is
        // cancelled.
        owner.lifecycleScope.launch {
            try {
                getEnabledState().removeObservers(owner)
                getVisibleState().removeObservers(owner)
                filter { true }
            } catch (e: Exception) {
                // ignored
            }
        }
    }
}
