package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AllParameterReshapeTransition(
    private var parameters: ReshapeAllParamSnapshot,
) : Transition {
    override val key: String?
        get() = "AllParameterReshapeTransition"

    override suspend fun run(context: TransitionContext) {
        applyParameters(context)
    }

    override suspend fun runReverse(context: TransitionContext) {
        applyParameters(context)
    }

    override fun onStatus(key: String?) = Unit

    private suspend fun applyParameters(context: TransitionContext) {
        // Reshaping runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            // Keeps the returned snapshot, so the next run or reverse applies it.
            parameters = context.reshape(parameters)
        }
    }
}
