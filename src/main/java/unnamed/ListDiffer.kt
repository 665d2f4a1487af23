package unnamed

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares a stored list with a fresh one through the item callback: which items left, which are
 * new, which changed content, and whether the kept items changed their order.
 */
class ListDiffer<T : Any>(private val callback: DiffUtil.ItemCallback<T>) {

    fun callback(): DiffUtil.ItemCallback<T> = callback

    fun diff(oldList: List<T>, newList: List<T>): Result<T> {
        val removed = oldList.filter { old -> newList.none { callback.areItemsTheSame(old, it) } }
        val added = mutableListOf<T>()
        val updated = mutableListOf<Change<T>>()
        // Positions in oldList of the kept items, in the order of newList.
        val keptOrder = mutableListOf<Int>()
        newList.forEach { new ->
            val index = oldList.indexOfFirst { callback.areItemsTheSame(it, new) }
            if (index < 0) {
                added.add(new)
            } else {
                keptOrder.add(index)
                if (!callback.areContentsTheSame(oldList[index], new)) updated.add(Change(oldList[index], new))
            }
        }
        val orderChanged = keptOrder.zipWithNext().any { (a, b) -> a > b }
        return Result(removed, added, updated, orderChanged)
    }

    class Change<T>(val oldItem: T, val newItem: T) {
        override fun toString() = "Change(oldItem=$oldItem, newItem=$newItem)"
    }

    class Result<T>(
        val removed: List<T>,
        val added: List<T>,
        val updated: List<Change<T>>,
        private val orderChanged: Boolean
    ) {
        fun isOrderChanged(): Boolean = orderChanged

        fun hasChanges(): Boolean =
            removed.isNotEmpty() || added.isNotEmpty() || updated.isNotEmpty() || orderChanged

        /** Items were only removed: nothing new, nothing changed. */
        fun isDeleteOnly(): Boolean = removed.isNotEmpty() && added.isEmpty() && updated.isEmpty()

        override fun toString() = "Result(removed=$removed, added=$added, updated=$updated, orderChanged=$orderChanged)"
    }
}
