/*
 * Helpers for UTF-8 text conversion and lock use; withLock releases the lock in finally, so it is
 * freed even when block throws.
 */
package unnamed

import java.nio.charset.StandardCharsets
import java.util.concurrent.locks.ReentrantLock

fun toUtf8Bytes(value: String): ByteArray = value.toByteArray(StandardCharsets.UTF_8)

fun fromUtf8Bytes(value: ByteArray): String = String(value, StandardCharsets.UTF_8)

fun newLock(): ReentrantLock = ReentrantLock()

inline fun <T> withLock(lock: ReentrantLock, block: () -> T): T {
    lock.lock()
    try {
        return block()
    } finally {
        lock.unlock()
    }
}
