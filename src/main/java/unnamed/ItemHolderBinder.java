/*
 * Creates and binds one view holder for a single item outside any list, using an ItemBinder for
 * both steps. The holder is created on first need and cached, and bindHolder fetches or creates it
 * before having the binder fill it with the item.
 */
package unnamed;

import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemHolderBinder<T, VH extends BaseViewHolder> {
   @NotNull
   public final ViewGroup parent;
   public final T item;
   @Nullable
   public VH viewHolder;
   @NotNull
   public final ItemBinder<T, VH> adapter;

   public ItemHolderBinder(@NotNull ViewGroup parent, @NotNull ItemBinder<T, VH> adapter, T item) {
      this.parent = parent;
      this.adapter = adapter;
      this.item = item;
   }

   public final T getItem() {
      return this.item;
   }

   @NotNull
   public final VH getOrCreateHolder() {
      VH holder = this.viewHolder;
      return holder != null ? holder : this.createHolder();
   }

   public final VH createHolder() {
      // null and -1 go in as the list and position arguments, so the binder must accept those
      // values.
      int type = this.adapter.getItemViewType(null, -1);
      // Always makes a new holder and replaces the cached one; use getOrCreateHolder to reuse the
      // existing one.
      return this.viewHolder = this.adapter.createViewHolder(null, this.parent, type);
   }

   public final void bindHolder() {
      VH holder = this.getOrCreateHolder();
      this.adapter.convert(null, holder, this.item);
   }
}
