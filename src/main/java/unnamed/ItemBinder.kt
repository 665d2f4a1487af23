package unnamed

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Binds items of type [T] to view holders of type [VH] for one view type of a list adapter (see
 * [ReorderableAdapterSource.getItemAdapter]). The adapter argument is null when a single item is
 * bound outside a list.
 */
interface ItemBinder<T, VH : BaseViewHolder> {
    fun createViewHolder(adapter: BaseQuickAdapter<T, VH>?, parent: ViewGroup, viewType: Int): VH

    fun convert(adapter: BaseQuickAdapter<T, VH>?, holder: VH, item: T)

    fun getItemViewType(adapter: BaseQuickAdapter<T, VH>?, position: Int): Int = 0

    fun onViewRecycled(adapter: BaseQuickAdapter<T, VH>?, holder: VH) {}

    /** True when the binder consumed the click. */
    fun onItemClick(adapter: BaseQuickAdapter<T, VH>?, view: View, position: Int): Boolean = false

    /** A click on a single bound item; [refresh] rebinds it. True when consumed. */
    fun handleClick(item: T, view: View, refresh: () -> Unit): Boolean = false
}
