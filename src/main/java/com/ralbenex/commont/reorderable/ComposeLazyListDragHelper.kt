package com.ralbenex.commont.reorderable

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

/**
 * Holds the items of a lazy row or grid that the user may reorder by dragging. The order lives in
 * this helper only: a new helper starts again from the source's list.
 */
class ComposeLazyListDragHelper<T>(val source: ItemKeySource<T>) {

    /** The items a drag helper shows, their ids and which positions take part in no drag. */
    interface ItemKeySource<T> {
        fun getFunctionList(): List<T>

        fun getItemId(item: T): Int

        /** Names the list. */
        fun getKey(): Any

        /** The key an item's place is kept under; by default its id. */
        fun getPosition(item: T): Int = getItemId(item)

        /** A fixed position takes part in no drag; by default none is. */
        fun isFixed(i: Int): Boolean = false

        fun onDragStart() {}

        fun onDragEnd() {}
    }

    private val items: SnapshotStateList<T> = source.getFunctionList().toMutableStateList()

    /** The items in their current order. */
    fun currentList(): List<T> = items

    /** Moves the item at [from] to [to] (a drag passing a neighbour). */
    fun move(from: Int, to: Int) {
        if (from == to || from !in items.indices || to !in items.indices) return
        items.add(to, items.removeAt(from))
    }
}
