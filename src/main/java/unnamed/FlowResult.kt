/*
 * Helpers that classify TaskState values, reduce a task flow to its first base (terminal) state
 * while reporting progress along the way, and convert that state into a Kotlin Result.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

fun isResult(state: TaskState): Boolean {
    return state is TaskState.BaseTaskState
}

fun isLoading(state: TaskState): Boolean {
    return state is TaskState.Progress
}

suspend fun Flow<TaskState>.firstResult(onProgress: ((TaskState.Progress) -> Unit)? = null): TaskState.BaseTaskState {

    // first() stops collecting after the first forwarded base state, and throws
    // NoSuchElementException if the source flow completes without one.
    return object : Flow<TaskState.BaseTaskState> {
        override suspend fun collect(collector: FlowCollector<TaskState.BaseTaskState>) {
            this@firstResult.collect(FilteringCollector(collector, onProgress))
        }
    }.first()
}

fun isSuccess(state: TaskState) = state is TaskState.Success

fun isFailure(state: TaskState) = state is TaskState.Failure

/**
 * A Success carries its url as the value.
 */
fun TaskState.BaseTaskState.toResult(): Result<Any?> {
    return when (this) {
        is TaskState.Success -> Result.success(url)
        is TaskState.Failure -> Result.failure(error)
    }
}
