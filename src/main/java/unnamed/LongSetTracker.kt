package unnamed

import androidx.collection.LongSet
import androidx.collection.MutableLongSet
import androidx.collection.mutableLongSetOf

/**
 * Helper class for tracking IDs in a [LongSet].
 *
 * Remembers the first ID added while the set was empty.
 */
class LongSetTracker {
    /** Underlying set storing the IDs. */
    val keys: MutableLongSet = mutableLongSetOf()
    /** First ID added while the set was empty, or [NO_KEY] if the set is empty. */
    var firstKey: Long = NO_KEY

    /** Adds an ID to the set. */
    fun add(taskId: Long) {
        // Only a newly inserted ID can become firstKey, and only while none is recorded; re-adding
        // an existing ID leaves it unchanged.
        if (keys.add(taskId) && firstKey == NO_KEY) firstKey = taskId
    }

    /** Removes an ID from the set and resets [firstKey] if necessary. */
    fun remove(taskId: Long) {
        keys.remove(taskId)

        resetFirstKey()
    }

    /** Removes a batch of IDs from the set and resets [firstKey] if necessary. */
    fun removeAll(taskId: LongSet) {
        keys.removeAll(taskId)

        resetFirstKey()
    }

    /**
     * Resets [firstKey] to [NO_KEY] once the set is empty.
     */
    private fun resetFirstKey() {
        // Cleared only once the set is empty, so removing firstKey's own ID while others remain
        // keeps it.
        if (keys.isEmpty()) firstKey = NO_KEY
    }

    /**
     * Checks whether [firstKey] is set and differs from [skipKey].
     */
    fun hasOtherKey(skipKey: Long): Boolean {
        val firstTask = firstKey
        // False when nothing is recorded or the recorded first ID equals skipKey.
        return firstTask != NO_KEY && firstTask != skipKey
    }

    /** Represents the absence of a valid ID. */
    companion object {
        @Deprecated("")
        private const val NO_KEY = -1L
    }
}
