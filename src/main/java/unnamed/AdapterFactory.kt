package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralbenex.commont.adapter.navigation.NavigationDelegateAdapter

/** Builds the list adapters of the navigation views around an [ItemBinder]. */
object AdapterFactory {
    @JvmStatic
    fun <T, VH : BaseViewHolder> create(binder: ItemBinder<T, VH>): NavigationDelegateAdapter<T, VH> =
        NavigationDelegateAdapter(binder)

    /** Also installs the adapter on [view]. */
    @JvmStatic
    fun <T, VH : BaseViewHolder> create(view: RecyclerView, binder: ItemBinder<T, VH>): NavigationDelegateAdapter<T, VH> =
        create(binder).also { view.adapter = it }
}
