/*
 * Binds the address selection layout. This binding observes no local fields, so it has no change
 * callbacks of its own and uses a single dirty bit. The toolbar include is held here, in
 * toolbarBinding, and not in the superclass; it fills slot 1 of a five-slot array, and the
 * recycler list, index view and index label take slots 2 to 4. Invalidation, pending checks,
 * lifecycle owner and execution all reach the toolbar through that field.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.account.activity.adressview.search.CharIndexView;
import com.ralbenex.usercenter.R;

/**
 * An implementation of {@link SelectAddressLayoutBinding} which stores dirty flags.
 */
public class SelectAddressLayoutBindingImpl extends SelectAddressLayoutBinding {

    /**
     * Set once from slot 1 in the constructor and registered as a child binding; the other methods
     * dereference it without checks.
     */
    @Nullable
    public final ToolbarLayoutBinding toolbarBinding;

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Five slots: the root layout at 0 and the toolbar include at 1, plus three views with
        // ids.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0,
                new String[]{"toolbar_layout"},
                new int[]{1},
                new int[]{R.layout.toolbar_layout});

        // rv_main goes to slot 2, iv_main to 3 and tv_index to 4; the constructor casts these to
        // RecyclerView, CharIndexView and TextView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_main, 2);
        sViewsWithIds.put(R.id.iv_main, 3);
        sViewsWithIds.put(R.id.tv_index, 4);
    }
    @NonNull
    public final LinearLayout rootLayout;
    public long dirtyFlags = -1L;

    public SelectAddressLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                          @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5,
                sIncludes, sViewsWithIds));
    }

    public SelectAddressLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
                                          Object[] bindings) {
        // Zero observable local fields, which matches onFieldChange always returning false. The
        // CharIndexView comes first, from slot 3, to match the superclass parameter order.
        super(bindingComponent, root, 0
                , (CharIndexView) bindings[3]
                , (RecyclerView) bindings[2]
                , (TextView) bindings[4]
        );

        // Must be assigned before invalidateAll runs at the end of the constructor, since that
        // call invalidates the toolbar through this field.
        this.toolbarBinding = (ToolbarLayoutBinding) bindings[1];
        setContainedBinding(this.toolbarBinding);

        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // With no observed fields only one bit is used, and 0x1 here means a full
            // invalidation.
            dirtyFlags = 0x1L;
        }
        toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Reports the toolbar's pending work as this binding's own, so a caller's check includes
        // the nested layout.
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;

    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The toolbar receives the same owner so that it does not rebind outside the host's
        // lifecycle.
        toolbarBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // Clearing the mask runs no view updates of its own; only the toolbar's pending bindings
        // are executed.
        executeBindingsOn(toolbarBinding);
    }
}
