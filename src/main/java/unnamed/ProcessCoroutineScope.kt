/*
 * Exposes the process-wide lifecycle coroutine scope as a CoroutineScope, so coroutines started
 * here follow the whole app process lifecycle rather than any single screen.
 */
package unnamed

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
// Aliased so the coroutine builder is not shadowed by the member launch below.
import kotlinx.coroutines.launch as launchJob

object ProcessCoroutineScope : CoroutineScope {
    val scope: LifecycleCoroutineScope = ProcessLifecycleOwner.get().lifecycleScope

    /**
     * The block runs only while the process is resumed and is suspended whenever the app leaves
     * the resumed state.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launchJob {
        ProcessLifecycleOwner.get().lifecycleScope.launchWhenResumed(block)
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
