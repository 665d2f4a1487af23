package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Publishes an AI task's queue progress to the flow that the loading UI watches.
 */
class ProgressReporter(private val flow: MutableStateFlow<TaskProgress>) {

    fun onProgress(progress: TaskProgress) {
        flow.value = progress
    }
}
