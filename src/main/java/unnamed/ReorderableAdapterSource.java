package unnamed;

import com.ralbenex.commont.reorderable.RecyclerViewDragHelper;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Implementations must return non-null binders and drag callbacks, as the annotations require.
 */
public interface ReorderableAdapterSource<T> {
    @NonNull
    ItemBinder<T, ? extends BaseViewHolder> getItemAdapter(int i);

    @NonNull
    RecyclerViewDragHelper.DragCallback<T> getDragCallback();

    int getItemCount();

    /**
     * The source type of the item a navigation view shows apart from the list (its current item);
     * -1, the default, when no item is shown apart.
     */
    default int getDataType() {
        return -1;
    }
}
