/*
 * Finds the contact page's views in the inflated tree and keeps the included toolbar's binding in
 * step with this one. The constructor maps the tree into a four-slot array, hands the slots to the
 * base class, registers the toolbar as a contained binding and marks everything dirty.
 * Invalidation, pending checks, the lifecycle owner and rebinding are all passed on to the
 * toolbar, because this layout has no expressions of its own. Only a change to the toolbar as a
 * whole sets a dirty bit here.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.usercenter.R;

import unnamed.BR;

/**
 * Binding of fragment_contact: no variables; slot 0 is the root, slot 1 the included toolbar, the views with ids follow. Field id 0 is the included toolbar.
 */
public class FragmentContactBindingImpl extends FragmentContactBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Four slots hold the root, the toolbar include and the two SuperTextViews. The include
        // sits under slot 0, the root, and its binding lands in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
                new String[]{"toolbar_layout"},
                new int[]{1},
                new int[]{R.layout.toolbar_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.stv_email, 2);
        sViewsWithIds.put(R.id.stv_user_id, 3);
    }

    /**
     * The constructor's invalidateAll overwrites this. Bit 0x1 marks a change to the toolbar
     * binding and 0x2 a full invalidation.
     */
    public long mDirtyFlags = -1L;

    public FragmentContactBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentContactBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (com.allen.library.SuperTextView) bindings[2]
                , (ToolbarLayoutBinding) bindings[1]
                , (com.allen.library.SuperTextView) bindings[3]
        );
        // Registers the toolbar so that its rebind requests go through this binding.
        setContainedBinding(this.toolbarLayout);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return toolbarLayout.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the toolbar binding, and only a notification for all of its properties
        // counts. Any other id returns false and leaves the flags alone.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // This layout has no expressions of its own, so the pass clears the flags and then runs
        // the toolbar's pending bindings.
        executeBindingsOn(toolbarLayout);
    }
}
