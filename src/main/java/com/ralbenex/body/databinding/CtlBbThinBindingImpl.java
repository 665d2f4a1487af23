/*
 * Concrete binding for ctl_bb_thin that binds no expressions. Construction collects the views, and
 * a dirty flag marks whether a rebind is pending. mapBindings walks the root into a nine-slot
 * array: the root sits at slot 0 and the eight id'd views at slots 1 to 8, as listed in
 * sViewsWithIds. The array constructor casts each slot to its field type. invalidateAll and
 * executeBindings set and clear the flag, and hasPendingBindings reads it.
 */
package com.ralbenex.body.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;

public class CtlBbThinBindingImpl extends CtlBbThinBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers decide the constructor's casts. For example, R.id.quick_vip_tog maps to 5,
        // so bindings[5] becomes quickVipToggle.
        sViewsWithIds.put(R.id.tv_size, 1);
        sViewsWithIds.put(R.id.gradient_node_progress, 2);
        sViewsWithIds.put(R.id.stv_classic, 3);
        sViewsWithIds.put(R.id.stv_quick, 4);
        sViewsWithIds.put(R.id.quick_vip_tog, 5);
        sViewsWithIds.put(R.id.stv_twist, 6);
        sViewsWithIds.put(R.id.twist_vip_tog, 7);
        sViewsWithIds.put(R.id.stv_restore, 8);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CtlBbThinBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 9 is the root at slot 0 plus the eight registered ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public CtlBbThinBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the parent constructor, not slot order. Slot 2,
        // gradient_node_progress, comes first, and slot 1, tv_size, comes seventh.
        super(bindingComponent, root, 0
            , (com.ralbenex.body.widget.NodeProgressView) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[3]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[4]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[8]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[7]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's plain view tag before setRootTag records this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after mDirtyFlags was initialised to all ones, so the flag ends at 1 and a rebind
        // is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting the flag under the lock keeps hasPendingBindings and executeBindings
                // consistent across threads.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending until executeBindings zeroes the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Always true, although nothing is assigned because the class holds no variables.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // No observable fields are registered, so no change causes a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // no bound expressions; only clear the dirty flags
        synchronized(this) {
            // Clearing the flag makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
