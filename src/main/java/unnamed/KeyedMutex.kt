package unnamed

import kotlinx.coroutines.channels.Channel

@Guarded
internal class KeyedMutex : Locker {
    private val entries = mutableMapOf<String, Entry>()
    val lock = Any()

    override suspend fun <T> withLock(key: String, block: suspend () -> T): T {
        // 同一个key已有条目时，需要等待前一个持有者放行
        var existed = true
        // existed is cleared only when getOrPut creates the entry, so the first caller for a key
        // runs without waiting.
        val entry = synchronized(lock) {
            entries.getOrPut(key) {
                existed = false
                Entry()
            }
        }.acquire()

        if (existed) {
            // Resumes when the previous holder sends a value as it finishes or fails, or when
            // release closes the channel.
            entry.channel.receiveCatching()
        }

        try {
            val result = block()
            // As after a failure, one waiter is handed the turn.
            entry.channel.trySend(Unit)
            return result
        } catch (e: Exception) {
            // After a failure, one waiter is handed the turn and the entry stays open.
            entry.channel.trySend(Unit)
            throw e
        } finally {
            entry.release { removeKey(key) }
        }
    }



    private fun removeKey(key: String) {
        synchronized(lock) {
            entries.remove(key)
        }
    }

    class Entry {
        val channel = Channel<Unit>(Channel.UNLIMITED)
        private val monitor = Any()
        private var refCount = 0
        private var finished = false
        private var closed = false
        fun acquire(): Entry {
            synchronized(monitor) { refCount++ }
            return this
        }

        fun markFinished() {
            synchronized(monitor) { finished = true }
        }

        fun release(onRelease: () -> Unit) {
            synchronized(monitor) {

                // Closes and removes the key once no holders remain. closed keeps this to a
                // single time.
                if (--refCount <= 0 && !closed) {
                    channel.close()
                    onRelease()
                    closed = true
                }
            }
        }
    }
}
