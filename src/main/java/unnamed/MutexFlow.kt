package unnamed

import androidx.compose.foundation.MutatorMutex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn
import kotlin.coroutines.CoroutineContext

/**
 * Flow that emits the current value of [source] each time [dispose] is called while it is collected.
 * Only one collector is active at a time; a new collection cancels the previous one.
 *
 * @param sendInitial whether to emit the value of [source] directly after collection starts
 * @param source the provider of the emitted values
 * @param context the context on which the values are produced
 */
internal class MutexFlow<T>(
    private val sendInitial: Boolean = true,
    private val source: ValueProvider<T>,
    private val context: CoroutineContext = Dispatchers.Main.immediate,
) : Flow<T> {

    fun interface ValueProvider<T> {
        fun getValue(): T
    }

    private val mutex = MutatorMutex()

    private var onDispose: (() -> Unit)? = null

    /**
     * This does nothing while no collection is active, because onDispose is null then.
     */
    fun dispose() {
        onDispose?.invoke()
    }

    private inner class ContextFlow(private val flow: Flow<Unit>) : Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) {
            flow.collect(ContextFlowCollector(collector))
        }
    }

    private inner class ContextFlowCollector(private val collector: FlowCollector<T>) :
        FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // The value is read when it is emitted, on context, not when dispose() was called.
            collector.emit(source.getValue())
        }
    }

    override suspend fun collect(collector: FlowCollector<T>) {
        // MutatorMutex cancels the running collection when a new one starts, so only one collector
        // receives values.
        mutex.mutate {
            // Signals are conflated: several dispose() calls during a slow emit produce one emit
            // of the latest value.
            callbackFlow {
                onDispose = {
                    trySend(Unit)
                }
                if (sendInitial) {
                    trySend(Unit)
                }
                // Clears the hook on cancellation, so later dispose() calls do nothing.
                awaitClose { onDispose = null }
            }.conflate().let { flowUnit -> ContextFlow(flowUnit).flowOn(context) }.collect(
                collector
            )
        }
    }
}
