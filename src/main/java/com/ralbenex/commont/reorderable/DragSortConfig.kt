package com.ralbenex.commont.reorderable

import com.tencent.mmkv.MMKV

/**
 * The order a user gave a source's items by dragging, kept across launches under the source's state key. Items that
 * the saved order does not name come first, the rest follow the saved order. A [Migration] may give the first order
 * from an older format.
 */
class DragSortConfig<T>(val source: DragSource<T>) {

    /** The items, the order of items and the drag flags of a sortable list. */
    interface DragSource<T> {
        fun getFilteredItems(): List<T>

        /** Names the list; its saved order is kept under this. */
        fun getSourceState(): Any

        fun getSourceType(item: T): Int

        /** A fixed position takes part in no drag; by default none is. */
        fun isFixed(index: Int): Boolean = false

        /** The key an item's place is saved under; by default its type. */
        fun getSourceOrder(item: T): Int = getSourceType(item)
    }

    /** A drag source told when a drag starts and ends; by default nothing is done. */
    interface DefaultDragSource<T> : DragSource<T> {
        fun onDragStart() {}

        fun onDragEnd() {}
    }

    /** Gives the first order from data of an older format, then drops that data. */
    interface Migration<T> {
        /** The default items in the old order, or an empty list when there is nothing to migrate. */
        fun migrate(defaultData: List<T>): List<T>

        fun clear()
    }

    companion object {
        private const val STORE_ID = "drag_sort"

        @JvmStatic
        fun <T> keyOf(config: DragSortConfig<T>, item: T): Int = config.source.getSourceOrder(item)
    }

    var migration: Migration<T>? = null

    private val store: MMKV get() = MMKV.mmkvWithID(STORE_ID)

    private val storeKey: String get() = "order_${source.getSourceState()}"

    /** The source's items in the saved order. */
    fun load(): List<T> {
        val items = source.getFilteredItems()
        val saved = store.decodeString(storeKey, null)
        if (saved == null) {
            val migrated = migration?.migrate(items).orEmpty()
            if (migrated.isEmpty()) return items
            save(migrated)
            migration?.clear()
            return migrated
        }
        val order = saved.split(',').mapNotNull { it.toIntOrNull() }
        return items.sortedWith(IndexOrderComparator<T>(order, this))
    }

    fun save(items: List<T>) {
        store.encode(storeKey, items.joinToString(",") { keyOf(this, it).toString() })
    }
}
