package unnamed

/**
 * Hierarchy of states emitted during a task.
 *
 * The hierarchy is split into two levels:
 * - [TaskState] — base sealed class, parent of [Progress]
 * - [BaseTaskState] — sub-sealed class, parent of [Success] and [Failure]
 */
sealed class TaskState {
    /**
     * Intermediate progress state.
     *
     * @property position position in the queue, `-1` by default.
     * @property queueLength length of the queue, `-1` by default.
     */
    data class Progress(
        val position: Int = -1,
        val queueLength: Int = -1
    ) : TaskState()

    /**
     * Common parent of the outcome states [Success] and [Failure].
     */
    sealed class BaseTaskState : TaskState()

    /**
     * Task completed successfully.
     *
     * @property url URL of the result.
     */
    data class Success(val url: String) : BaseTaskState()

    /**
     * Task terminated with a failure.
     *
     * @property error reason for the failure.
     */
    data class Failure(val error: Throwable) : BaseTaskState()
}
