/*
 * Fills in the four view fields of the item_skin binding. Each view id is mapped to a slot in the
 * array from mapBindings, with the ConstraintLayout root in slot 0, and the slots are cast for the
 * base constructor. Because nothing is bound, executeBindings only clears mDirtyFlags, which
 * invalidateAll sets and hasPendingBindings reads.
 */
package com.ralbenex.body.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.body.R;

public class ItemSkinBindingImpl extends ItemSkinBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.superView, 1);
        sViewsWithIds.put(R.id.tag, 2);
        sViewsWithIds.put(R.id.point, 3);
        sViewsWithIds.put(R.id.red_point, 4);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemSkinBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 5 covers the root slot and the four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ItemSkinBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the base parameters, not the slots: point (slot 3) goes to pointView
        // first, red_point (slot 4) second, then superView (slot 1) and tag (slot 2).
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.ShapeView) bindings[3]
            , (com.ralbenex.commont.widget.ShapeView) bindings[4]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One set bit is enough, since executeBindings has no separate pieces of work to
                // select.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Using the same lock as invalidateAll and hasPendingBindings keeps reads and writes of
        // the flag consistent across threads.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
