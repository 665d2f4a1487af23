package unnamed

import java.util.concurrent.atomic.AtomicLong

/**
 * The single-touch gate of a subtree: one owner (a touch consumer's id) at a time. A consumer
 * takes it when a gesture starts and gives it back when the gesture ends; while it is owned,
 * other consumers under it refuse their touches. [validate] lets a nested lock refuse while its
 * parent lock belongs to someone else.
 */
class TouchLock(
    private val describe: (TouchLock) -> String = { "TouchLock" },
    private val validate: (TouchLock) -> Boolean = { true },
) {
    private var owner = NO_OWNER

    val isOwned: Boolean get() = owner != NO_OWNER

    fun isOwnedBy(id: Long): Boolean = owner == id

    fun isLocked(): Boolean = isOwned

    fun tryAcquire(id: Long): Boolean {
        if (!validate(this)) return false
        if (owner != NO_OWNER && owner != id) return false
        owner = id
        return true
    }

    fun release(id: Long) {
        if (owner == id) owner = NO_OWNER
    }

    override fun toString(): String = describe(this)

    companion object {
        private const val NO_OWNER = Long.MIN_VALUE

        private val ids = AtomicLong()

        fun nextId(): Long = ids.incrementAndGet()
    }
}
