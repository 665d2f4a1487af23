package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.modifier.ModifierLocalMap
import androidx.compose.ui.modifier.ModifierLocalModifierNode
import androidx.compose.ui.modifier.modifierLocalMapOf
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.util.fastAny
import androidx.compose.ui.util.fastForEachIndexed

/**
 * A pointer input modifier node that coordinates a single-touch gate across a subtree.
 *
 * Behavior:
 * - Attempts to acquire a lock either immediately (locksImmediately = true) or only once the
 *   consumption state of the pointer changes between the Initial and Final passes
 *   (locksImmediately = false).
 * - Provides a child lock to descendants via ModifierLocal.
 * - If the lock cannot be acquired (already owned elsewhere), all pointer changes are
 *   consumed at the Initial pass for the remainder of the interaction.
 * - Always releases the lock when the pointer is released, on cancellation or on detach.
 */
class SingleTouchConsumerNode(
    private var name: String?,
    private var locksImmediately: Boolean,
) : Modifier.Node(), ModifierLocalModifierNode, PointerInputModifierNode {
    data class CheckKey(
        var event: PointerEvent? = null,
        var consumedFlag: Int = 0b0,
    ) {
        fun reset(){
            event = null
            consumedFlag = 0b0
        }
    }

    override val shouldAutoInvalidate: Boolean = false

    /**
     * Stable identifier for this modifier instance. Ties lock ownership to this node.
     */
    private var lockId = Long.MIN_VALUE

    /** Tracks whether this node owns the lock for the active pointer interaction. */
    private var isLocked = false

    /** Tracks whether this node attempted to lock */
    private var hasTriedLock = false

    private var needsRefresh: Boolean = true

    private val checkKey = CheckKey()

    /** The touch lock provided by ancestors, as seen at the last refresh. */
    private var currentLock: TouchLock? = null

    private fun tag() = name ?: "SingleTouchConsumerNode$lockId"

    /** Bit mask with bit i set when the i-th pointer change is consumed. */
    fun consumedMask(pointerEvent: PointerEvent): Int {
        var acc = 0
        pointerEvent.changes.fastForEachIndexed { i, c ->
            if (c.isConsumed) {
                acc = acc or (1 shl i)
            }
        }
        return acc
    }

    /**
     * Reads the touch lock provided by ancestors, assigns this node an id if needed and
     * releases the previous lock when the provided one changes.
     * If the lock is already owned, this node counts as having tried and failed to lock.
     */
    fun refreshLock(){
        val refreshedLock = SingleTouchKeys.localTouchLock.current
        // Long.MIN_VALUE marks an id not yet assigned.
        if(lockId == Long.MIN_VALUE) {
            lockId = TouchLock.nextId()
        }
        // Releases the old lock before switching, which also resets the try state.
        if (refreshedLock != currentLock) {
            unlock()
            currentLock = refreshedLock
        }
        // Owned elsewhere: recorded as a failed try, so events are consumed rather than a lock
        // attempted.
        if(refreshedLock.isOwned){
            Logger.d2(tag(), "refreshSingleTouchManager: manager is already locked")
            hasTriedLock = true
            isLocked = false
            return
        }
    }

    fun update(
        newName: String?,
        newLocksImmediately: Boolean,
    ) {
        name = newName
        locksImmediately = newLocksImmediately
    }

    fun lock(): Boolean {
        if(hasTriedLock) {
            Logger.d2(tag(), "lock: already tried, isLocked=${isLocked}")
            return isLocked
        }
        // With no current lock the result is false, so this node counts as failed.
        val result = currentLock?.tryAcquire(lockId) ?: false
        Logger.d2(tag(), "lock: result=$result")
        hasTriedLock = true
        isLocked = result
        // Drops any pending Initial snapshot so it is not compared after this attempt.
        checkKey.reset()
        return result
    }

    private fun unlock() {
        Logger.d2(tag(), "unlock: isLocked=$isLocked, hasTriedLock=$hasTriedLock")
        currentLock?.release(lockId)
        hasTriedLock = false
        isLocked = false
        needsRefresh = true
        checkKey.reset()
    }

    override fun onDetach() {
        super.onDetach()
        unlock()
    }

    /**
     * Provides a child lock to descendant modifier nodes. It lets descendants proceed unless
     * the lock seen by this node is owned by someone other than this node.
     */
    override val providedValues: ModifierLocalMap =
        modifierLocalMapOf(
            SingleTouchKeys.localTouchLock to
                TouchLock(
                    describe = { _ -> "${tag()}_Child" },
                    validate = { _ ->
                        val currentLockOwner = currentLock
                        currentLockOwner == null || !currentLockOwner.isOwned || currentLockOwner.isOwnedBy(lockId)
                    },
                ),
        )

    val isOwned: Boolean
        get() = currentLock?.isOwned ?: false

    override fun onPointerEvent(
        pointerEvent: PointerEvent,
        pass: PointerEventPass,
        bounds: IntSize,
    ) {
        if (!isLocked) {
            if (needsRefresh) {
                // Cleared first so the refresh runs once per interaction; unlock sets it again.
                needsRefresh = false
                refreshLock()
            }
            if(!hasTriedLock){
                if (locksImmediately) {
                    lock()
                } else {
                    if (pass == PointerEventPass.Initial) {
                        checkKey.event = pointerEvent
                        checkKey.consumedFlag = consumedMask(pointerEvent)
                    } else if (pass == PointerEventPass.Final) {
                        // Identity check: Final compares only against the snapshot taken at
                        // Initial for the same event; a Final with no matching Initial is ignored.
                        if (checkKey.event === pointerEvent) {
                            val after = consumedMask(pointerEvent)
                            // Locks only when a change's consumed state differs between Initial
                            // and Final, meaning something in between consumed it.
                            if (checkKey.consumedFlag != after) {
                                lock()
                            }
                            // Cleared so a later Final pass cannot reuse this snapshot.
                            checkKey.event = null
                        }
                    }
                }
            } else {
                // Failed to lock: every change is consumed at Initial for the rest of the
                // interaction, so handlers running later see them as consumed.
                if (pass == PointerEventPass.Initial){
                    pointerEvent.changes.fastForEachIndexed { _, c->
                        c.consume()
                    }
                }
            }

        }

        // Runs whether or not this node holds the lock; once no pointer is pressed, the lock is
        // released and the next event triggers a fresh refresh.
        if (pass == PointerEventPass.Final) {
            val anyPressed = pointerEvent.changes.fastAny { it.pressed }
            if (!anyPressed) {
                unlock()
            }
        }
    }

    override fun onCancelPointerInput() {
        unlock()
    }
}
