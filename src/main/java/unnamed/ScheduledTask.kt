package unnamed

/** A task kept in a [TaskHeap]: its place in the heap (-1 when out of it) and the time it is due. */
interface ScheduledTask {
    var heapIndex: Int

    fun scheduledTime(): Long
}
