/*
 * Builds the forget_psd_layout binding and keeps its included toolbar binding in step with it.
 * mapBindings fills the slots, the private constructor casts them into etName, toolbar and
 * tvConfirm, registers the toolbar as a child and marks everything dirty. Two dirty bits are used:
 * invalidateAll sets 0x2, and a toolbar-wide change sets 0x1 through onFieldChange.
 * executeBindings clears both and runs the toolbar's bindings. Invalidation, pending checks and
 * the lifecycle owner are passed on to the toolbar.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.usercenter.R;

import unnamed.BR;

/**
 * Uses four slots: root at 0, the included toolbar at 1, etName at 2, tvConfirm at 3. The layout has
 * no variables; the toolbar is observed as local field 0.
 */
public class ForgetPsdLayoutBindingImpl extends ForgetPsdLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Size 4 must equal the count given to mapBindings. The root at index 0 includes
        // toolbar_layout, whose binding goes to slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
                new String[]{"toolbar_layout"},
                new int[]{1},
                new int[]{R.layout.toolbar_layout});
        sViewsWithIds = new SparseIntArray();
        // et_name feeds slot 2 and tv_confirm slot 3, matching the casts in the private
        // constructor.
        sViewsWithIds.put(R.id.et_name, 2);
        sViewsWithIds.put(R.id.tv_confirm, 3);
    }

    /**
     * Starts at -1, so hasPendingBindings is true before the first executeBindings.
     */
    public long dirtyFlags = -1L;

    public ForgetPsdLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ForgetPsdLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 gives the toolbar observer id 0; the casts follow the base parameter
        // order etName, toolbar, tvConfirm.
        super(bindingComponent, root, 1
                , (EditText) bindings[2]
                , (ToolbarLayoutBinding) bindings[1]
                , (TextView) bindings[3]
        );
        // Registers the toolbar as a child binding, so its changes reach onFieldChange and its
        // bindings run with this one.
        setContainedBinding(this.toolbar);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Sets the initial dirty state and requests the first rebind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Full invalidation uses 0x2, kept apart from the 0x1 bit set on toolbar changes.
            dirtyFlags = 0x2L;
        }
        // Also invalidates the included toolbar, so its views are refreshed by the same pass.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // True if either this binding or the toolbar still has work pending.
        return toolbar.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on so the toolbar's observers follow the same lifecycle.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a BR._all change on the toolbar (local field 0) marks flag 0x1 and returns true;
        // anything else is ignored.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // There are no expressions of its own to evaluate, so only the toolbar's pending bindings
        // are run.
        executeBindingsOn(toolbar);
    }
}
