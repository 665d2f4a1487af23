/*
 * A BaseQuickAdapter that hands view-holder creation, binding, recycling, view types and click
 * handling to an ItemBinder, passing itself with each call so the binder can reach the adapter's
 * data. The adapter has no layout of its own; the binder decides all of it.
 */
package com.ralbenex.commont.adapter.navigation;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.internal.StabilityInferred;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import unnamed.NonNull;
import unnamed.ItemBinder;

@StabilityInferred(parameters = 0)
public final class NavigationDelegateAdapter<T, VM extends BaseViewHolder> extends BaseQuickAdapter<T, VM> {
    public static final int STABILITY = 8;
    @NonNull
    public final ItemBinder<T, VM> delegate;

    public NavigationDelegateAdapter(@NonNull ItemBinder<T, VM> delegate) {
        // Layout id 0 and null data, since the binder creates every view holder and data arrives
        // later through the base adapter.
        super(0, null);
        this.delegate = delegate;
    }

    @NonNull
    public final ItemBinder<T, VM> getDelegate() {
        return delegate;
    }

    @Override
    public void convert(@NonNull VM holder, T item) {
        delegate.convert(this, holder, item);
    }

    @Override
    @NonNull
    public VM onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegate.createViewHolder(this, parent, viewType);
    }

    @Override
    public void onViewRecycled(@NonNull VM holder) {
        super.onViewRecycled(holder);
        // The base recycling step runs first, then the binder gets its own chance to release the
        // holder.
        delegate.onViewRecycled(this, holder);
    }

    @Override
    public void setOnItemClick(@NonNull View v, int position) {
        // A binder that returns true consumes the click, so the adapter's own item click listener
        // is not called.
        if (delegate.onItemClick(this, v, position)) {
            return;
        }
        super.setOnItemClick(v, position);
    }

    @Override
    public int getDefItemViewType(int position) {
        return delegate.getItemViewType(this, position);
    }
}
