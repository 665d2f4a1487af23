/*
 * Concrete binding for ctl_bb_whiten_fix with no bound expressions. mapBindings walks the root
 * into a four-slot array: the root is at slot 0, and the three id'd views are at the slots
 * sViewsWithIds gives. The array constructor passes those views to the parent in colorList,
 * tscLevel, tscSize order. Afterwards only the dirty flag changes: invalidateAll sets it,
 * executeBindings clears it, and hasPendingBindings reports it.
 */
package com.ralbenex.body.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;

public class CtlBbWhitenFixBindingImpl extends CtlBbWhitenFixBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // R.id.tsc_level goes to slot 1 and becomes tscLevel. Slot 2 becomes tscSize, and slot 3,
        // color_list, becomes colorList.
        sViewsWithIds.put(R.id.tsc_level, 1);
        sViewsWithIds.put(R.id.tsc_size, 2);
        sViewsWithIds.put(R.id.color_list, 3);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CtlBbWhitenFixBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 4 is the root plus three ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public CtlBbWhitenFixBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Swapping slots 1 and 2 would still compile and run, because both are TextSliderCompat,
        // but the two sliders would end up in each other's fields.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[1]
            , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's plain view tag before setRootTag records this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The flag was all ones from its initializer; this sets it to 1 and requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The lock guards the flag; requestRebind runs after the lock is released.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Any non-zero value means a rebind is pending.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for any id, though there are no variables to set.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // No observable fields are registered, so this always returns false.
        return false;
    }

    @Override
    public void executeBindings() {
        // no bound expressions; only clear the dirty flags
        synchronized(this) {
            // Zeroing the flag makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
