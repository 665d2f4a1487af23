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
}
