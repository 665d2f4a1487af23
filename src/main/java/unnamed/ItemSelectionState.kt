/*
 * Tracks a list of grouped items, the current one and an expanded flag as Compose snapshot state,
 * plus a cache of per-item boolean subitem flags. updateItems replaces the list with the output of
 * TextLineGrouper.groupIntoLines and keeps the current item if one with the same poseIndex
 * survives. It also opens or closes the expanded state to match whether more than one item
 * remains, and tells the listener. Subitem flags are read lazily from each item's poseRef and
 * cached until the next updateItems.
 */
package unnamed

import androidx.collection.MutableIntObjectMap
import androidx.collection.mutableIntObjectMapOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

class ItemSelectionState : ItemQueue, StateHolder {
    interface Listener {
        fun onOpened(selectionState: ItemSelectionState)
        fun onClosed(selectionState: ItemSelectionState)
    }

    private var listener: Listener? = null

    private val items: SnapshotStateList<ReshapeBody> = mutableStateListOf()
    override fun getItems(): List<ReshapeBody> = items
    val selectedItem: MutableState<ReshapeBody?> = mutableStateOf(null)
    val expanded: MutableState<Boolean> = mutableStateOf(false)
    private val multiple: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Keyed by poseIndex, then by subitem index; cleared on each updateItems so that flags are
     * recomputed from the new poses.
     */
    private val subitemStates = mutableIntObjectMapOf<MutableIntObjectMap<Boolean>>()

    private fun subitemStatesFor(poseIndex: Int): MutableIntObjectMap<Boolean> {
        return subitemStates.getOrPut(poseIndex) { mutableIntObjectMapOf() }
    }

    val isExpanded: Boolean get() = expanded.value
    val canExpand: Boolean get() = isMultiple

    /**
     * Example: if grouping yields three items and the previous current item had poseIndex 5, the
     * item with poseIndex 5 stays current, otherwise the first item does; multiple becomes true,
     * and a collapsed state opens with onOpened. If grouping yields one item, an open state
     * collapses with onClosed. The item count comes from the grouped list, not the input.
     */
    override fun updateItems(items: List<ReshapeBody>) {
        subitemStates.clear()
        this.items.clear()
        this.items += TextLineGrouper.groupIntoLines(items)
        this.multiple.value = this.items.size > 1
        val currentPoseIndex = currentItem?.poseIndex
        this.currentItem = this.items.find {
            currentPoseIndex != null
                    && it.poseIndex == currentPoseIndex
        } ?: this.items.firstOrNull()
        if (canExpand && !isExpanded) {
            expanded.value = true
            listener?.onOpened(this)
        } else if (!canExpand && isExpanded) {
            expanded.value = false
            listener?.onClosed(this)
        }
    }

    override fun addItem(item: ReshapeBody) {
        // An item with the same poseIndex as the current one leaves the selection unchanged.
        if (currentItem?.poseIndex == item.poseIndex) return
        currentItem = item
    }

    override fun getLatestItem(): ReshapeBody? = currentItem

    val isMultiple: Boolean
        get() = multiple.value

    fun isCurrentSubitemSelected(itemIndex: Int): Boolean = currentItem?.let {
        isSubitemSelected(it.poseIndex, itemIndex)
    } ?: false

    fun isSubitemSelected(poseIndex: Int, itemIndex: Int): Boolean {
        // A poseIndex of -1 asks whether any item has the subitem flag set.
        return when (poseIndex) {
            -1 -> items.isNotEmpty() && items.any { isSubitemChecked(it.poseIndex, itemIndex) }
            else -> isSubitemChecked(poseIndex, itemIndex)
        }
    }

    fun withListener(listener: Listener): ItemSelectionState {
        this.listener = listener
        return this
    }

    private fun isSubitemChecked(poseIndex: Int, itemIndex: Int): Boolean {
        // An unknown poseIndex gives false without creating a cache entry.
        val selectable = items.find { it.poseIndex == poseIndex } ?: return false
        val poses = subitemStatesFor(poseIndex)
        return poses.getOrPut(itemIndex) { resolveSubitemFlag(selectable.poseRef, itemIndex) }
    }

    private fun resolveSubitemFlag(pose: PoseData, itemIndex: Int): Boolean {
        // Indexes outside 0 to 10 fall back to isValid.
        return when (itemIndex) {
            0, 1 -> pose.isFlipped()
            2, 10 -> pose.isEmpty()
            3 -> pose.isComplete()
            4, 5 -> pose.isNormalized()
            6, 7, 8 -> pose.isTracked()
            9 -> pose.isOccluded()
            else -> pose.isValid()
        }
    }

    private var currentItem: ReshapeBody?
        get() = selectedItem.value
        set(value) {
            selectedItem.value = value
        }

    fun toggleExpanded() {
        val wasExpanded = isExpanded
        val willExpand = !wasExpanded
        // Closing is always allowed. Opening happens only when more than one item exists, and it
        // selects the first item if none is current.
        if (wasExpanded || canExpand) {
            expanded.value = willExpand
            if (willExpand) {
                if (currentItem == null)
                    currentItem = items.firstOrNull()
                listener?.onOpened(this)
            } else {
                listener?.onClosed(this)
            }
        }
    }
}
