/*
 * Implements a coalescing FIFO of ADD, REMOVE, REPLACE and UNIT items stored in slots of an array.
 * indexList gives the order of the slots. key2Index maps an effect key to the slot of the pending
 * item that will produce that key, so later operations on the same key cancel or merge with it
 * instead of queuing again. offer and poll hold lock, and the private helpers assume it is held.
 * Capacity doubles by copying into the other of the two buffers.
 */
package unnamed

/**
 * A queue that supports conditional enqueue/dequeue operations
 * The queue is fixed in length, can be automatically resized, and the strategy is to double it each time it is enlarged.
 */
class OperationQueue {
    private var primaryBuffer: Array<QueueItem?> = arrayOfNulls(32)
    private var secondaryBuffer: Array<QueueItem?> = arrayOfNulls(1)

    /**
     * Each key maps to the slot of a pending ADD with that data key, or of a pending REPLACE whose
     * replaceData has that key.
     */
    private val key2Index = HashMap<Long, Int>()
    /**
     * Slot numbers in queue order. remove(pos) on this list removes by value, not by index.
     */
    private val indexList = ArrayList<Int>()
    private var nextIndex = 0
    private val lock = Any()
    private var activeBuffer = primaryBuffer

    data class QueueItem(
        val type: QueueItemType,
        val data: EffectContext? = null,
        val replaceData: EffectContext? = null,
        val unit: (() -> Unit)? = null
    )

    enum class QueueItemType {
        ADD, REMOVE, REPLACE, UNIT
    }


    /**
     * The copy keeps every item at the same index, so the slot numbers in key2Index and indexList
     * stay valid and nextIndex keeps scanning from where it was.
     */
    private fun resizeBuffer() {
        if (activeBuffer == primaryBuffer) {
            secondaryBuffer = arrayOfNulls(primaryBuffer.size * 2)
            System.arraycopy(primaryBuffer, 0, secondaryBuffer, 0, primaryBuffer.size)
            primaryBuffer = arrayOfNulls(0)
            activeBuffer = secondaryBuffer
        } else {
            primaryBuffer = arrayOfNulls(secondaryBuffer.size * 2)
            System.arraycopy(secondaryBuffer, 0, primaryBuffer, 0, secondaryBuffer.size)
            secondaryBuffer = arrayOfNulls(0)
            activeBuffer = primaryBuffer
        }
    }

    private fun enqueueKeyedAdd(item: QueueItem) {
        advanceWriteIndex()
        val key = item.data!!.keyId()
        val pos = nextIndex
        key2Index[key] = pos
        activeBuffer[pos] = item
        indexList.add(pos)
    }

    private fun enqueueAppend(item: QueueItem) {
        advanceWriteIndex()
        val pos = nextIndex
        activeBuffer[pos] = item
        indexList.add(pos)
    }

    /**
     * With a pending ADD(k), the REMOVE cancels it and nothing is queued. With a pending
     * REPLACE(old to k), the REPLACE turns into REMOVE old. Otherwise the REMOVE is queued
     * unkeyed.
     */
    private fun enqueueRemoveCancel(item: QueueItem) {
        val key = item.data!!.keyId()
        if (key2Index.containsKey(key)) {
            val pos = key2Index[key]!!
            key2Index.remove(key)
            val qi = activeBuffer[pos]!!
            if (qi.type == QueueItemType.REPLACE) {
                // A pending REPLACE(old to key) becomes a REMOVE of old, kept in its place.
                activeBuffer[pos] = QueueItem(QueueItemType.REMOVE, qi.data, null, null)
                return
            }
            activeBuffer[pos] = null
            indexList.remove(pos)
        } else {
            advanceWriteIndex()
            val pos = nextIndex
            activeBuffer[pos] = item
            indexList.add(pos)
        }
    }

    /**
     * Given REPLACE a to b: a pending ADD a becomes ADD b at the tail. A pending REPLACE x to a
     * becomes REPLACE x to b at the tail, or vanishes when x equals b. With nothing pending for a,
     * the item is queued as is. Either way b then maps to the new slot.
     */
    private fun enqueueReplace(item: QueueItem) {
        val pos: Int
        val key = item.data!!.keyId()
        val newKey = item.replaceData!!.keyId()
        if (key2Index.containsKey(key)) {
            val old = key2Index[key]!!
            key2Index.remove(key)
            val qi = activeBuffer[old]!!
            val replacementItem: QueueItem = if (qi.type == QueueItemType.REPLACE) {
                if (qi.data!!.keyId() == item.replaceData.keyId()) {
                    activeBuffer[old] = null
                    indexList.remove(old)
                    return
                }
                QueueItem(QueueItemType.REPLACE, qi.data, item.replaceData, null)
            } else {
                QueueItem(QueueItemType.ADD, item.replaceData, null, null)
            }
            activeBuffer[old] = null
            indexList.remove(old)
            advanceWriteIndex()
            pos = nextIndex
            activeBuffer[pos] = replacementItem
        } else {
            advanceWriteIndex()
            pos = nextIndex
            activeBuffer[pos] = item
        }
        indexList.add(pos)
        key2Index[newKey] = nextIndex
    }

    fun clearQueue() {
        synchronized(lock) {
            activeBuffer = arrayOfNulls(activeBuffer.size)
            primaryBuffer = activeBuffer
            key2Index.clear()
            indexList.clear()
            nextIndex = 0
        }
    }

    /**
     * Unmapping the produced key means later operations on it queue fresh items instead of editing
     * one that has already left the queue.
     */
    fun poll(): QueueItem? {
        synchronized(lock) {
            if (indexList.size == 0) return null
            val pos = indexList[0]
            val item = activeBuffer[pos]!!
            when (item.type) {
                QueueItemType.ADD -> key2Index.remove(item.data!!.keyId())
                QueueItemType.REPLACE -> key2Index.remove(item.replaceData!!.keyId())
                else -> {}
            }
            activeBuffer[pos] = null
            indexList.removeAt(0)
            return item
        }
    }

    fun offer(item: QueueItem) {
        synchronized(lock) {
            // Growing when only one slot is free keeps a null slot after every insert. For
            // example, 31 items in 32 slots grow the buffer to 64, so advanceWriteIndex always
            // finds a free slot.
            if (indexList.size == activeBuffer.size - 1) {
                resizeBuffer()
            }
            when (item.type) {
                QueueItemType.ADD -> enqueueKeyedAdd(item)
                QueueItemType.REMOVE -> enqueueRemoveCancel(item)
                QueueItemType.REPLACE -> enqueueReplace(item)
                QueueItemType.UNIT -> enqueueAppend(item)
            }
        }
    }

    /**
     * Probes forward, wrapping from the last slot to 0. It needs at least one null slot, which
     * offer's resize check keeps.
     */
    private fun advanceWriteIndex() {
        while (activeBuffer[nextIndex] != null) {
            nextIndex = if (nextIndex == activeBuffer.size - 1) 0 else nextIndex + 1
        }
    }
}
