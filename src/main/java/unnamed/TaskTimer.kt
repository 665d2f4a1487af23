package unnamed

/**
 * Times the tasks of one or more [TaskQueue]s with its [clock].
 */
class TaskTimer(private val clock: TaskClock = TaskClock { System.nanoTime() }) {
    fun clock(): TaskClock = clock
}
