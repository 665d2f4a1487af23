/*
 * Flow collector that splits a TaskState stream: progress states go only to the optional callback,
 * base task states are forwarded downstream, and anything else is dropped.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class FilteringCollector<T>(
    private val collector: FlowCollector<TaskState.BaseTaskState>,
    private val onProgress: ((TaskState.Progress) -> Unit)?
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A value that is not a TaskState throws ClassCastException here.
        val state = value as TaskState
        val result = when (state) {
            is TaskState.Progress -> {
                onProgress?.invoke(state)
                null
            }

            is TaskState.BaseTaskState -> {
                state
            }

            else -> null
        }
        result?.let {
            collector.emit(it)
        }
    }
}
