package unnamed

import kotlin.jvm.JvmField

/*
 * Binary min-heap of tasks ordered by scheduled time; slot 0 is unused.
 */
internal class TaskHeap {
    @JvmField
    var size = 0
    @JvmField
    var items: Array<ScheduledTask?> = arrayOfNulls(8)

    fun remove(task: ScheduledTask) {
        val index = task.heapIndex
        // Throws IllegalArgumentException for a task that is not in the heap.
        require(index != -1)

        // Remove task at end of heap
        val last = size
        val lastTask = items[last]!!
        task.heapIndex = -1
        items[last] = null
        // Size shrinks before sifting, so the vacated last slot is never visited as a child.
        size = last - 1

        // If it was the last task removed then we are done
        if (task === lastTask) return

        // Otherwise move the last task into the freed position
        val lastCompare = compareTime(task, lastTask)
        if (lastCompare == 0) {
            // Same time: the last task fits at the freed position
            items[index] = lastTask
            lastTask.heapIndex = index
        } else if (lastCompare < 0) {
            // The last task is scheduled later, move it downwards
            siftDown(index, lastTask)
        } else {
            // The last task is scheduled earlier, move it upwards
            siftUp(index, lastTask)
        }
    }

    fun siftDown(initialIndex: Int, fromTask: ScheduledTask) {
        var index = initialIndex
        while (true) {
            // First child
            val leftIndex = index shl 1
            val rightIndex = leftIndex + 1
            val childTask: ScheduledTask
            if (rightIndex <= size) {
                val leftTask = items[leftIndex]!!
                val rightTask = items[rightIndex]!!
                // Select the child with the lower scheduled time for comparison
                childTask = if (compareTime(leftTask, rightTask) >= 0) rightTask else leftTask
            } else {
                // If there are no children it is a leaf
                if (leftIndex > size) break
                childTask = items[leftIndex]!!
            }

            // Compare the child with the moved task
            if (compareTime(fromTask, childTask) <= 0) break

            // Move the child up and continue at its former position
            val childIndex = childTask.heapIndex
            childTask.heapIndex = index
            items[index] = childTask
            index = childIndex
        }
        items[index] = fromTask
        fromTask.heapIndex = index
    }

    fun siftUp(initialIndex: Int, fromTask: ScheduledTask) {
        var index = initialIndex
        while (true) {
            val halfIndex = index shr 1
            // Stop once there are no more parents
            if (halfIndex == 0) break

            // Get the parent task
            val parentTask = items[halfIndex]!!

            // Compare the parent with the moved task
            if (compareTime(parentTask, fromTask) <= 0) break

            // Move the parent down and continue at its position
            parentTask.heapIndex = index
            items[index] = parentTask
            index = halfIndex
        }
        items[index] = fromTask
        fromTask.heapIndex = index
    }

    /**
     * Null when the heap is empty.
     */
    fun peek() = items[1]

    fun add(task: ScheduledTask) {
        val i = ++size
        val items = items
        // Grow capacity 2x once it is full
        if (i == items.size) {
            val tmp: Array<ScheduledTask?> = arrayOfNulls(i * 2)
            items.copyInto(tmp)
            this.items = tmp
        }
        siftUp(i, task)
    }

    /**
     * Negative when t1 is earlier, e.g. t1=5, t2=9 gives 0L.compareTo(4) = -1; zero on equal
     * times.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun compareTime(t1: ScheduledTask, t2: ScheduledTask) =
        0L.compareTo(t2.scheduledTime() - t1.scheduledTime())
}
