package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Binds items of type [T] to view holders of type [VH] for one view type of a list adapter (see
 * [ReorderableAdapterSource.getItemAdapter]).
 */
interface ItemBinder<T, VH : BaseViewHolder>
