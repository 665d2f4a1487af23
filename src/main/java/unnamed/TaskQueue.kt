package unnamed

/**
 * A named queue that [QueueTask]s are assigned to; its [timer] gives the clock that task logs
 * time runs with.
 */
class TaskQueue(
    val queueName: String,
    private val timer: TaskTimer = TaskTimer()
) {
    fun timer(): TaskTimer = timer

    override fun toString(): String = queueName
}
