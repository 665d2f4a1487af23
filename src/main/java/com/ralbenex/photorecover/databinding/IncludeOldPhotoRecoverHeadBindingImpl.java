/*
 * Concrete binding for the old-photo-recover header. It maps the root and three id-tagged views
 * once through mapBindings and keeps a single dirty flag. It has no nested bindings, observed
 * fields or variables, so invalidateAll sets the flag, executeBindings clears it and nothing else
 * is computed. The fragment binding drives it through setContainedBinding and executeBindingsOn.
 */
package com.ralbenex.photorecover.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class IncludeOldPhotoRecoverHeadBindingImpl extends IncludeOldPhotoRecoverHeadBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Null because this layout includes no other layouts, so mapBindings uses only the id
        // table.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots: back button 1, title 2, save button 3, with the root in slot 0.
        sViewsWithIds.put(com.ralbenex.photorecover.R.id.iv_back_old_photos, 1);
        sViewsWithIds.put(com.ralbenex.photorecover.R.id.title, 2);
        sViewsWithIds.put(com.ralbenex.photorecover.R.id.iv_save_old_photos, 3);
    }
    // views
    @NonNull
    public final com.ralbenex.commont.adapter.ScaffoldStatusLayout mboundView0;

    public IncludeOldPhotoRecoverHeadBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 4 covers the root plus the three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public IncludeOldPhotoRecoverHeadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, so onFieldChange has nothing to dispatch.
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[1]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (com.ralbenex.commont.adapter.ScaffoldStatusLayout) bindings[0];
        // Removes the layout tag from the root once mapping is done.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag in the mapping below.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Without a child binding, the result rests only on this flag.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Holds no state: every id is answered with true.
        boolean variableSet = true;
            return variableSet;
    }


    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every change, since no fields are registered.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole execution step; no bindings are evaluated.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
