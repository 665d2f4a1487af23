/*
 * Invoking an instance launches ProcessItemsSuspend in the given scope, hands the job to onStart
 * and forwards its completion cause to onComplete.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LaunchAction(
    private val scope: CoroutineScope,
    private val style: HairResult?,
    private val onStart: (Job?) -> Unit,
    private val onComplete: (Throwable?) -> Unit,
    private val enabled: Boolean,
    private val generator: HairGenerator,
    private val target: HairGenerator,
) : () -> Unit {

    fun launch() {
        val action = scope.launch {
            ProcessItemsSuspend(style, enabled, scope, generator, target)
        }
        // onStart gets null when style is generating, but the job still runs.
        onStart(action.takeIf { style?.isGenerating != true })
        action.invokeOnCompletion(onComplete)
    }

    override fun invoke() {
        this.launch()
    }

}
