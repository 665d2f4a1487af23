package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DelegatingRenderTask(engine: RenderEngine) : Transition2 {
    private var engine: RenderEngine = engine

    override fun getKey(): String? = engine.paramValue().toString()
    override suspend fun onEnter(context: TransitionContext) = applyTransition(context)

    override suspend fun onExit(context: TransitionContext) = applyTransition(context)

    /**
     * Enter and exit both swap the held engine for its transformed copy, on the main thread.
     */
    private suspend fun applyTransition(context: TransitionContext) {
        withContext(Dispatchers.Main) { // UI 线程
            // 持有新的引擎
            engine = context.transform(engine)
        }
    }

    override fun onError(message: String?) = Unit
}
