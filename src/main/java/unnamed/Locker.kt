package unnamed

/**
 * Runs blocks one at a time per key: a block for a key waits while another block for the same key
 * runs, and gets the block's result back.
 */
interface Locker {
    suspend fun <T> withLock(key: String, block: suspend () -> T): T
}
