package com.ralbenex.commont.reorderable

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets the user reorder a RecyclerView's items by a long-press drag. The helper holds the list that the adapter shows
 * ([getData]), moves items in it as they are dragged and saves the order when a drag ends. Fixed positions neither
 * move nor take a dragged item.
 */
class RecyclerViewDragHelper<T>(
    recyclerView: RecyclerView?,
    private val source: DragCallback<T>,
    private val swipeEnabled: Boolean,
) : DefaultLifecycleObserver {

    /** The list a drag helper reorders. */
    interface DragCallback<T> : DragSortConfig.DefaultDragSource<T>

    private val config = DragSortConfig(source)
    private var data: MutableList<T>? = null
    private var dragEnabled = true
    private var dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
    private var dragging = false
    private var attached: RecyclerView? = null

    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val position = viewHolder.bindingAdapterPosition
            if (!dragEnabled || position == RecyclerView.NO_POSITION || source.isFixed(position)) return 0
            return makeMovementFlags(dragFlags, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            val items = getData()
            if (from !in items.indices || to !in items.indices || source.isFixed(to)) return false
            items.add(to, items.removeAt(from))
            recyclerView.adapter?.notifyItemMoved(from, to)
            return true
        }

        override fun isItemViewSwipeEnabled(): Boolean = swipeEnabled

        /** Items are only dragged: the movement flags allow no swipe. */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && !dragging) {
                dragging = true
                source.onDragStart()
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            endDrag()
        }
    })

    init {
        recyclerView?.let { attachToRecyclerView(it) }
    }

    fun getDragSource(): DragSortConfig.DragSource<T> = source

    fun setMigration(migration: DragSortConfig.Migration<T>?) {
        config.migration = migration
    }

    /** The items in the user's order; the adapter shows this list. */
    fun getData(): MutableList<T> = data ?: config.load().toMutableList().also { data = it }

    fun isDragging(): Boolean = dragging

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    /** The directions an item may be dragged in (ItemTouchHelper flags); 0 stops dragging. */
    @JvmOverloads
    fun updateDragState(flags: Int = dragFlags) {
        dragFlags = flags
    }

    fun attachToRecyclerView(view: RecyclerView) {
        attached = view
        touchHelper.attachToRecyclerView(view)
    }

    fun detachFromRecyclerView(view: RecyclerView) {
        if (attached === view) {
            touchHelper.attachToRecyclerView(null)
            attached = null
        }
        endDrag()
    }

    /** Ends a drag in progress, keeping the order reached so far. */
    fun clearState() {
        endDrag()
    }

    override fun onPause(owner: LifecycleOwner) {
        clearState()
    }

    private fun endDrag() {
        if (!dragging) return
        dragging = false
        data?.let { config.save(it) }
        source.onDragEnd()
    }
}
