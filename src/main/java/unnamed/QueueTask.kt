package unnamed

/**
 * Base class for task objects that can be enqueued in a [TaskQueue].
 */
abstract class QueueTask(
        val name: String,
        val open: Boolean = true
) {

    var queue: TaskQueue? = null

    /**
     * A value used when sorting tasks; -1 until it is set.
     */
    var sortKey = -1L
        protected set

    /**
     * Add this task to [newQueue], or fail if it is already in a different [TaskQueue].
     */
    fun assignQueue(newQueue: TaskQueue) {
        // Assigning the same queue again does nothing. Once queue is set, a different queue fails,
        // because nothing here clears it.
        val oldQueue = queue
        if (oldQueue === newQueue) {
            return
        }
        if (oldQueue == null) {
            queue = newQueue
        } else {
            StateChecks2.fail("task is in multiple queues")
        }
    }

    abstract fun computeSortKey(): Long

    override fun toString(): String {
        return name
    }

}
